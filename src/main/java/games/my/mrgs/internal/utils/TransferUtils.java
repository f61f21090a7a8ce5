/*
 * Converts an outgoing HttpRequest into a nested MRGSMap of the form params → {GET: action plus
 * query pairs, POST: decoded JSON body}. toMRGSMap drives the three retrieve helpers. The action
 * name comes from the URL path and also decides whether a JSON array body is kept.
 */
package games.my.mrgs.internal.utils;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.api.HttpRequest;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;

public final class TransferUtils {

    private static final String KEY_PARAMS = "params";
    private static final String KEY_GET = "GET";
    private static final String KEY_POST = "POST";
    private static final String KEY_ACTION = "action";

    private TransferUtils() {
    }

    public static MRGSMap toMRGSMap(final HttpRequest request) {
        final MRGSMap get = new MRGSMap();
        get.put(KEY_ACTION, retrieveAction(request.url()));
        // Query pairs are added after the action, so a query parameter named action replaces it.
        get.putAll(retrieveQuery(request.url()));
        final MRGSMap params = new MRGSMap();
        params.put(KEY_GET, get);
        params.put(KEY_POST, retrieveBody(request));
        return new MRGSMap(KEY_PARAMS, params);
    }

    static String retrieveAction(final URL url) {
        // For "/v1/api/event/metrics/add" the split gives ["", "v1", "api", "event", "metrics",
        // "add"]; dropping the first three leaves "event_metrics_add". A path of two or fewer
        // segments yields an empty action.
        String[] paths = url.getPath().split("/");
        if (paths.length <= 3) {
            return "";
        }
        paths = Arrays.copyOfRange(paths, 3, paths.length);
        return MRGSStringUtils.join("_", paths);
    }

    private static Map<Object, Object> retrieveQuery(final URL url) {
        final Map<Object, Object> params = new MRGSMap();
        final String query = url.getQuery();
        if (MRGSStringUtils.isNotEmpty(query)) {
            final String[] splittedParams = query.split("&");
            for (String param : splittedParams) {
                // Only the first two pieces are used, so "a=b=c" stores "b" under "a"; a repeated
                // name keeps its last value.
                final String[] pair = param.split("=");
                final String name = pair[0];
                // A parameter without a value (e.g. "key=") is kept with an empty value
                final String value = pair.length > 1 ? pair[1] : "";
                params.put(name, value);
            }
        }
        return params;
    }

    private static MRGSMap retrieveBody(final HttpRequest request) {
        final HttpRequest.Body body = request.body();
        if (body == null) {
            return new MRGSMap();
        }
        if (body.contentType() != MediaType.APPLICATION_JSON) {
            return new MRGSMap();
        }
        // Bodies that are absent, not APPLICATION_JSON, empty, not starting with "{" or "[", or
        // that fail to write or parse all produce an empty map rather than an error.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            body.writeTo(os);
            final String json = os.toString("utf-8");
            if (MRGSStringUtils.isEmpty(json)) {
                return new MRGSMap();
            }
            if (json.startsWith("{")) {
                return MRGSJson.mapWithString(json);
            }
            if (json.startsWith("[")) {
                return parseArray(retrieveAction(request.url()), MRGSJson.listWithString(json));
            }
            return new MRGSMap();
        } catch (Exception e) {
            MRGSStreamUtils.closeSilently(os);
            return new MRGSMap();
        }
    }

    /**
     * Only the event_metrics_add action has a recognised array body, wrapped under "metrics"; an
     * array body for any other action is dropped.
     */
    private static MRGSMap parseArray(final String action, final MRGSList items) {
        if ("event_metrics_add".equals(action)) {
            return new MRGSMap("metrics", items);
        }
        return new MRGSMap();
    }
}
