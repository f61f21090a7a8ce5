// Stand-in for Huawei HMS Push Kit's HmsMessaging (com.huawei.hms.push), which is not served here.
// It keeps the auto-init switch it is given so that a test can read it back.
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {

    private static HmsMessaging instance;

    private final Context context;
    private boolean autoInitEnabled;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new HmsMessaging(appContext);
        }
        return instance;
    }

    public synchronized void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public synchronized boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
