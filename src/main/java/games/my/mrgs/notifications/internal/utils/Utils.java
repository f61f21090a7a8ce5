/*
 * Holds two static helpers: a POST_NOTIFICATIONS permission check and a regex cleanup for JSON
 * that arrives wrapped in quotes.
 */
package games.my.mrgs.notifications.internal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public final class Utils {
    public static boolean isPostNotificationsGranted(Context context) {
        // The runtime permission exists only from Android 13 (API 33). Older versions return true,
        // since notifications need no grant there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int check = ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            return (check == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }
    /**
     * Drops a single or double quote right before any "{" and right after any "}", anywhere in the
     * string, nested objects included. For example, "{"a":1}" surrounded by quotes becomes
     * {"a":1}.
     */
    public static String removeJsonExtraQuotes(String str) {
        return str.replaceAll("[\"']\\{", "{").replaceAll("\\}[\"']", "}");
    }


    private Utils(){
    }
}
