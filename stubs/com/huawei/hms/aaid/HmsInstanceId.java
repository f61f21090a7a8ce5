// Stand-in for Huawei HMS's HmsInstanceId (com.huawei.hms.aaid), which is not served here. Its
// push token is made once and kept in the app's preferences, so it stays for the install.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {

    private static final String PREFS = "com.huawei.hms.aaid.standin";
    private static final String TOKEN_KEY = "token";

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String getToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (HmsInstanceId.class) {
            String token = prefs.getString(TOKEN_KEY, null);
            if (token == null) {
                token = "hms-" + UUID.randomUUID();
                prefs.edit().putString(TOKEN_KEY, token).commit();
            }
            return token;
        }
    }
}
