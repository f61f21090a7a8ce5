package games.my.mrgs.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class MRGSURLEncoder {
    private MRGSURLEncoder() {
    }

    /**
     * Form-encodes the value as UTF-8 (a space becomes '+'). Gives "" if it cannot be encoded;
     * callers skip such entries.
     */
    public static String encodeUTF8(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
