/*
 * Parses the ironsource config section into two on/off flags and an optional list of revenue
 * segments. Each flag is on only when its value is exactly 1. Each segment is parsed on its own,
 * and a bad entry is logged and skipped, so one broken segment does not drop the others or fail
 * the whole config.
 */
package games.my.mrgs.internal.config;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IronSourceConfig {
    private static final String J_SEGMENTS = "segments";
    private static final String J_SEGMENTS_ENABLED = "segmentsEnabled";
    private static final String J_ERRORS_REPORTING_ENABLED = "errorLoggingEnabled";


    /**
     * The list is filled once in the constructor; getSegments hands out this same mutable list.
     */
    private final List<Segment> segments = new ArrayList<>();
    private final boolean isSegmentEnabled;
    private final boolean isErrorReportingEnabled;

    private IronSourceConfig(JSONObject jsonObject) {
        this.isSegmentEnabled = jsonObject.optInt(J_SEGMENTS_ENABLED) == 1;
        this.isErrorReportingEnabled = jsonObject.optInt(J_ERRORS_REPORTING_ENABLED) == 1;

        JSONArray jsonSegments = jsonObject.optJSONArray(J_SEGMENTS);
        if (jsonSegments != null) {
            for (int i = 0; i < jsonSegments.length(); i++) {
                try {
                    // optJSONObject returns null for an entry that is not an object, the Segment
                    // constructor then throws on it, and the entry is skipped.
                    segments.add(new Segment(jsonSegments.optJSONObject(i)));
                } catch (Exception e) {
                    Log.d("MRGService", "Couldn't parse segment, cause: " + e);
                }
            }
        }
    }

    public static IronSourceConfig from(JSONObject jsonObject) {
        return new IronSourceConfig(jsonObject);
    }

    public boolean isSegmentEnabled() {
        return isSegmentEnabled;
    }

    public boolean isErrorReportingEnabled() {
        return isErrorReportingEnabled;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    @Override
    public String toString() {
        return "IronSourceConfig{" +
            "isSegmentEnabled=" + isSegmentEnabled +
            "isErrorReportingEnabled=" + isErrorReportingEnabled +
            ", segments=" + segments +
            '}';
    }

    public static class Segment {
        private static final String J_NAME = "name";
        private static final String J_MIN_REVENUE = "minRevenue";
        private static final String J_MAX_REVENUE = "maxRevenue";

        public final String name;
        public final double minRevenue;
        public final double maxRevenue;

        /**
         * A missing minRevenue becomes NaN, because that is the default of optDouble. A missing
         * maxRevenue becomes Double.MAX_VALUE, so {"name":"a"} gives minRevenue NaN and maxRevenue
         * Double.MAX_VALUE.
         */
        Segment(JSONObject source) {
            name = source.optString(J_NAME);
            minRevenue = source.optDouble(J_MIN_REVENUE);
            maxRevenue = source.optDouble(J_MAX_REVENUE, Double.MAX_VALUE);
        }

        @Override
        public String toString() {
            return "Segment{" +
                "name='" + name + '\'' +
                ", minRevenue=" + minRevenue +
                ", maxRevenue=" + maxRevenue +
                '}';
        }
    }
}
