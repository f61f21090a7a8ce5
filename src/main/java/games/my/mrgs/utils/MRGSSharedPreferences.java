package games.my.mrgs.utils;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGService;

public final class MRGSSharedPreferences {
    private MRGSSharedPreferences() {
    }

    /**
     * The app's private preferences file of that name, through the library's application context.
     */
    public static SharedPreferences newInstance(String name) {
        return MRGService.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
