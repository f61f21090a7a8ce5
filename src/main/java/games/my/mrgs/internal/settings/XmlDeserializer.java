/*
 * Base for the config deserializers. It adds helpers that turn loosely typed values into a boolean
 * or int with fallbacks, and that read an element's text content from a pull parser.
 */
package games.my.mrgs.internal.settings;

import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlDeserializer<R> implements Deserializer<XmlPullParser, R> {

    /**
     * Only the text true, in any case, gives true. Other strings give false, and values that are
     * neither String nor Boolean, including null, give the default.
     */
    protected boolean readBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }

        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }

        return defaultValue;
    }

    protected int readInt(Object value, int defaultValue) {
        if (value instanceof Integer) {
            return (Integer) value;
        }

        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (Exception e) {
                Log.e("MRGService", "Couldn't read int: " + value, e);
            }
        }

        return defaultValue;
    }

    /**
     * Leaves the parser on the element's end tag. An empty element such as <debug/> gives an empty
     * string.
     */
    protected String readString(XmlPullParser xpp, String key) throws IOException, XmlPullParserException {
        xpp.require(XmlPullParser.START_TAG, null, key);

        String res = readText(xpp);

        xpp.require(XmlPullParser.END_TAG, null, key);

        return res.trim();
    }

    private String readText(XmlPullParser xpp) throws IOException, XmlPullParserException {
        String result = "";
        if (xpp.next() == XmlPullParser.TEXT) {
            result = xpp.getText();
            // Moves past the text to the next tag. If that tag is a nested element rather than the
            // end tag, the require in readString throws.
            xpp.nextTag();
        }

        return result;
    }

    @Override
    public abstract R deserialize(XmlPullParser xpp) throws IOException, XmlPullParserException, JSONException;

}
