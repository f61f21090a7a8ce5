// Stand-in for Huawei HMS Push Kit's HmsMessageService (com.huawei.hms.push), which is not served
// here. deliver() hands a message to the app's service declared for
// com.huawei.push.action.MESSAGING_EVENT, as a push from the server would arrive.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import java.util.List;
import java.util.Map;

public class HmsMessageService extends Service {

    public static final String ACTION = "com.huawei.push.action.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Delivers a data message to the first service of this app declared for MESSAGING_EVENT.
     * Returns false when the app declares none.
     */
    public static boolean deliver(Context context, Map<String, String> data) {
        Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return false;
        }
        HmsMessageService service;
        try {
            Class<?> clazz = Class.forName(services.get(0).serviceInfo.name);
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            service = (HmsMessageService) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + services.get(0).serviceInfo.name, e);
        }
        service.attachBaseContext(context.getApplicationContext());
        service.onCreate();
        service.onMessageReceived(new RemoteMessage(data));
        service.onDestroy();
        return true;
    }
}
