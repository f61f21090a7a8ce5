package games.my.mrgs.tracker;

import java.util.Map;

/**
 * Static facade; every call delegates to the Tracker singleton.
 */
public final class MRGSTracker {

    @Deprecated
    public static void trackEvent(MRGSTrackerEvent event) {
        Tracker.getInstance().trackEvent(event);
    }

    @Deprecated
    public static void trackUserProfile(MRGSTrackerUserProfile profile) {
        Tracker.getInstance().trackUserProfile(profile);
    }

    public static void trackProfile(MRGSTrackerProfile profile) {
        Tracker.getInstance().trackProfile(profile);
    }

    public static void trackAdRevenue(String monetizationNetwork, String mediationNetwork, double revenue, String currencyCode) {
        // The argument order differs: this method takes revenue before currencyCode, while Tracker
        // takes currencyCode first. A missing payload is passed as null.
        Tracker.getInstance().trackAdRevenue(monetizationNetwork, mediationNetwork, currencyCode, revenue, null);
    }

    /**
     * This method tracks the ad revenue data.
     *
     * @param monetizationNetwork Monetization network.
     * @param mediationNetwork    Mediation network.
     * @param revenue             Revenue amount.
     * @param currencyCode        Currency code.
     * @param payload             Additional parameters. Optional.
     */
    public static void trackAdRevenue(String monetizationNetwork, String mediationNetwork, double revenue, String currencyCode, Map<String, String> payload) {
        // Same reordering of revenue and currencyCode as the overload above.
        Tracker.getInstance().trackAdRevenue(monetizationNetwork, mediationNetwork, currencyCode, revenue, payload);
    }

    /**
     * Tracks an event to the analytics backend.
     */
    public static void trackEvent(String eventName, Map<String, Object> eventParameters) {
        // The event name and parameters are passed to Tracker unchanged.
        Tracker.getInstance().trackEvent(eventName, eventParameters);
    }

    /**
     * Set additional params that will be sent by every event
     */
    public static void setDefaultEventParameters(Map<String, Object> eventParameters) {
        Tracker.getInstance().setDefaultEventParameters(eventParameters);
    }

    /**
     * Makes instant attempt to flush events queue to the analytics backend.
     */
    public static void flush() {
        Tracker.getInstance().flush();
    }

    private MRGSTracker() {

    }
}
