package games.my.mrgs.internal.utils;

import android.text.TextUtils;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws NullPointerException with the message when the reference is null.
     */
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    /**
     * @throws IllegalArgumentException with the message when the string is null or empty.
     */
    public static String checkStringNotEmpty(String string, String message) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(message);
        }
        return string;
    }
}
