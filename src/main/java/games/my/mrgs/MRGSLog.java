package games.my.mrgs;

import games.my.mrgs.internal.MRGSLogImpl;

/**
 *
 * Class for working with logging.
 *
 */
public final class MRGSLog {

    /**
     * Also used directly with android.util.Log, for example in MRGSList, so those messages share
     * one tag with this logger.
     */
    public static final String LOG_TAG = "MRGService";

    /**
     * Static-only utility; it is never instantiated.
     */
    private MRGSLog() {
    }

    /**
     * Verbose logging with parameters
     *
     * @param str additional logging message
     */
    public static void vp(String str) {
        MRGSLogImpl.getInstance().vp(str);
    }

    /**
     * Verbose logging for argument.
     *
     * @param str argument
     */
    static void v(String str) {
        // Package-private, so only classes in games.my.mrgs, such as MRGSMetrics, can log through
        // this level.
        MRGSLogImpl.getInstance().v(str);
    }

    /**
     * Debug logging for argument.
     *
     * @param str logging message
     */
    public static void d(String str) {
        MRGSLogImpl.getInstance().d(str);
    }

    /**
     * Handle error with custom message.
     *
     * @param str New error
     */
    public static void error(String str) {
        MRGSLogImpl.getInstance().error(str);
    }

    /**
     * Handle error based on current exception.
     *
     * @param e Exception error
     */
    public static void error(Throwable e) {
        MRGSLogImpl.getInstance().error(e);
    }

    /**
     * Handle error with message and basing on current exception.
     *
     * @param errorMessage error message
     * @param e            Exception error
     */
    public static void error(String errorMessage, Throwable e) {
        MRGSLogImpl.getInstance().error(errorMessage, e);
    }

    /**
     * Logging potential error
     */
    public static void warning(String str) {
        MRGSLogImpl.getInstance().warning(str);
    }

    /**
     * Logging function
     */
    public static void function() {
        MRGSLogImpl.getInstance().function();
    }

    /**
     * Logging functions depending on the assembly.
     *
     * @param force Force output to the logcat.
     */
    public static void function(boolean force) {
        // Like function(), but force requests logcat output regardless of the build. Filtering
        // itself is decided in MRGSLogImpl.
        MRGSLogImpl.getInstance().function(force);
    }

    /**
     * Create a StackTrace at the given point
     * @param str     function name
     */
    public static void printStackTrace(String str) {
        MRGSLogImpl.getInstance().printStackTrace(str);
    }
}
