// Stand-in for AppLog's start settings; the stand-in reports nowhere, so it reads none of them.
package com.bytedance.applog;

public class InitConfig {
    public InitConfig(String appId, String channel) {
    }

    public void setUriConfig(int config) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
