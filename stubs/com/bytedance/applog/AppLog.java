// Stand-in for AppLog, the device-id and event service: it gives one OAID made once per install.
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AppLog {
    private static Context context;
    private static IOaidObserver observer;

    public static void init(Context ctx, InitConfig config) {
        context = ctx;
        tellOaid();
    }

    // Nothing is reported by the stand-in, so there is nothing to pack.
    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setOaidObserver(IOaidObserver oaidObserver) {
        observer = oaidObserver;
        tellOaid();
    }

    public static void setUserUniqueID(String id) {
    }

    // The observer hears as soon as both it and the context are there, whichever came first.
    private static void tellOaid() {
        if (context == null || observer == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("applog_stub", Context.MODE_PRIVATE);
        String id = prefs.getString("oaid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", id).apply();
        }
        final IOaidObserver to = observer;
        final IOaidObserver.Oaid oaid = new IOaidObserver.Oaid(id);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                to.onOaidLoaded(oaid);
            }
        });
    }
}
