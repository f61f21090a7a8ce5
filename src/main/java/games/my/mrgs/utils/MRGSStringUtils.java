package games.my.mrgs.utils;

import androidx.annotation.Nullable;

public final class MRGSStringUtils {
    /** How many leading characters of a secret stay readable in logs. */
    private static final int VISIBLE_CREDENTIAL_CHARS = 4;

    private MRGSStringUtils() {
    }

    public static boolean isEmpty(@Nullable CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(@Nullable CharSequence value) {
        return !isEmpty(value);
    }

    /**
     * Masks a secret for logging: the first few characters stay, the rest become '*'. A value no
     * longer than that is masked whole.
     */
    @Nullable
    public static String cutCredentials(@Nullable String value) {
        if (isEmpty(value)) {
            return value;
        }
        final int visible = value.length() > VISIBLE_CREDENTIAL_CHARS ? VISIBLE_CREDENTIAL_CHARS : 0;
        final StringBuilder result = new StringBuilder(value.substring(0, visible));
        for (int i = visible; i < value.length(); i++) {
            result.append('*');
        }
        return result.toString();
    }

    public static String join(String delimiter, String[] parts) {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                result.append(delimiter);
            }
            result.append(parts[i]);
        }
        return result.toString();
    }

    /**
     * True when the whole value parses as a decimal int.
     */
    public static boolean isInteger(@Nullable String value) {
        if (isEmpty(value)) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
