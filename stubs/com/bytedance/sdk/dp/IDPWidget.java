// Stand-in for the short-drama SDK's widget handle.
package com.bytedance.sdk.dp;

import android.support.v4.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    void destroy();

    void pauseForWatchTogether();

    void resumeForWatchTogether();
}
