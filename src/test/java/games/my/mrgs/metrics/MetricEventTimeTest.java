/*
 * Checks that a metric's eventTime is taken when addMetric is called, not when its batch is
 * flushed. The test flushes first so nothing earlier is pending, brackets addMetric between two
 * MRGS.timeUnix readings and waits over two seconds. It then flushes again and looks up the event
 * among the "metrics" requests the test backend received.
 */
package games.my.mrgs.metrics;

import static org.junit.Assert.assertTrue;

import games.my.mrgs.LibraryTestSupport;
import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSMetrics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MetricEventTimeTest {

    /**
     * Treats each received metrics body as a JSON array and returns the first entry whose
     * metricCode matches, or null.
     */
    private static JSONObject sent(String code) {
        for (BackendServer.Received r : LibraryTestSupport.server().received("metrics")) {
            JSONArray batch = (JSONArray) r.json;
            for (int i = 0; i < batch.length(); i++) {
                if (code.equals(batch.optJSONObject(i).optString("metricCode"))) {
                    return batch.optJSONObject(i);
                }
            }
        }
        return null;
    }

    @Test
    public void eventKeepsTheTimeItWasAddedAtWhenSentLater() throws Exception {
        LibraryTestSupport.start();
        MetricsCenter.getInstance().flush();
        int before = MRGS.timeUnix();
        MRGSMetrics.addMetric("late_metric");
        Thread.sleep(300);
        int added = MRGS.timeUnix();

        // After 2.1 s a time taken at flush would fall outside the range: with before and added
        // both 100, a flush near 102 gives 102 and the check fails.
        Thread.sleep(2100);
        MetricsCenter.getInstance().flush();

        assertTrue(LibraryTestSupport.waitFor(() -> sent("late_metric") != null, 10000));
        int eventTime = sent("late_metric").getInt("eventTime");
        assertTrue(eventTime + " not in " + before + ".." + added, eventTime >= before && eventTime <= added);
    }
}
