/*
 * Turns the ExternalSDK section of the XML config into a map from each child element's name to a
 * JSONObject of that element's trimmed attributes. deserialize walks the children of the
 * ExternalSDK start tag and skips events that are not start tags. It hands each child to readSDK,
 * which leaves the parser on that child's end tag so the loop can go on. The method ends with the
 * parser on the ExternalSDK end tag.
 */
package games.my.mrgs.internal.settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ExternalSDKDeserializer extends XmlDeserializer<Map<String, JSONObject>> {

    private static final String CONFIG_TAG_EXTERNAL_SDK = "ExternalSDK";

    ExternalSDKDeserializer() {}

    public static ExternalSDKDeserializer newInstance() {
        return new ExternalSDKDeserializer();
    }

    @Override
    public Map<String, JSONObject> deserialize(XmlPullParser xpp) throws IOException, XmlPullParserException, JSONException {
        final Map<String, JSONObject> xmlParams = new HashMap<>();
        xpp.require(XmlPullParser.START_TAG, null, CONFIG_TAG_EXTERNAL_SDK);
        while (xpp.next() != XmlPullParser.END_TAG) {
            if (CONFIG_TAG_EXTERNAL_SDK.equals(xpp.getName()) || xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (xpp.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            // If a child element name repeats, the later element replaces the earlier entry.
            xmlParams.put(xpp.getName(), readSDK(xpp, xpp.getName()));
        }

        xpp.require(XmlPullParser.END_TAG, null, CONFIG_TAG_EXTERNAL_SDK);
        return xmlParams;
    }

    private JSONObject readSDK(XmlPullParser xpp, String tagName) throws XmlPullParserException, IOException, JSONException {
        if (xpp == null) {
            return null;
        }
        JSONObject data = new JSONObject();

        xpp.require(XmlPullParser.START_TAG, null, tagName);

        int attrCount = xpp.getAttributeCount();
        for (int i = 0; i < attrCount; i++) {
            String name = xpp.getAttributeName(i);
            String val = xpp.getAttributeValue(i);

            data.putOpt(name.trim(), val.trim());
        }

        // Each child must be empty. Non-whitespace text makes nextTag throw, and a nested element
        // makes the require below throw.
        xpp.nextTag();
        xpp.require(XmlPullParser.END_TAG, null, tagName);

        return data;
    }
}
