/*
 * Holds the one shared SDK logger, which writes to Logcat and also hands each message to an
 * optional MRGSLogger. Debug and verbose output appear only when the service is debuggable or the
 * Logcat tag is loggable at that level, while errors and warnings are always printed. Those tag
 * checks run once, in the constructor, so changing the log property later has no effect on the
 * shared instance. The function helpers log a calling frame's class, method and line under their
 * own tag, and printStackTrace sends each frame through d().
 */
package games.my.mrgs.internal;

import android.util.Log;

import games.my.mrgs.MRGService;
import games.my.mrgs.internal.logger.MRGSLogger;

/**
 * Implementation of logger. This class is supposed to be used internally.
 * Please use {@link MRGSLog} to debug your app.
 */
public final class MRGSLogImpl {

    private static final String LOG_TAG = "MRGService";
    private static final String LOG_TAG_FUNCTION = "MRGService.function";

    /**
     * Volatile so that getInstance's unlocked read sees a fully constructed object.
     */
    private static volatile MRGSLogImpl instance;
    private final boolean extVerbose;
    private final boolean extDebug;
    private final boolean extDebugFunction;

    private MRGSLogger logger;

    MRGSLogImpl() {
        // The three flags are read once here, so a Logcat level set after this point does not
        // change this instance.
        this.extVerbose = isLoggable(LOG_TAG, Log.VERBOSE);
        extDebug = isLoggable(LOG_TAG, Log.DEBUG);
        extDebugFunction = isLoggable(LOG_TAG_FUNCTION, Log.VERBOSE);
    }

    public static MRGSLogImpl getInstance() {
        // Copies the volatile field into a local so the common path reads it only once. The class
        // lock is taken only while the instance is still null, and the null check is repeated
        // inside the lock so two racing threads create only one object.
        MRGSLogImpl localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSLogImpl.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MRGSLogImpl();
                }
            }
        }
        return localInstance;
    }

    /**
     * Until this is called, logger is null and messages go only to Logcat.
     */
    void setLogger(MRGSLogger logger) {
        this.logger = logger;
    }

    private boolean isLoggable(String tag, int level) {
        // Any Throwable from the platform call, such as when no device runtime is present, makes
        // the level count as not loggable.
        try {
            return Log.isLoggable(tag, level);
        } catch (Throwable e) {
            return false;
        }
    }

    public void vp(String msg) {
        v(msg);
    }

    public void v(String msg) {
        v(msg, false);
    }

    /**
     * Both public verbose overloads pass false, so every verbose message reaches the logger
     * whenever one is set.
     */
    private void v(String msg, boolean dontSendToServer) {
        if (MRGService.getInstance().isDebuggable() || extVerbose) {
            Log.v(LOG_TAG, msg);
        }
        if (logger != null && !dontSendToServer) {
            logger.log(msg);
        }
    }

    public void d(String log) {
        if (MRGService.getInstance().isDebuggable() || extDebug) {
            Log.d(LOG_TAG, log);
        }
        if (logger != null) {
            logger.log(log);
        }
    }

    /**
     * Unlike d() and v(), errors and warnings skip the debuggable check and always reach Logcat.
     */
    public void error(String msg) {
        Log.e(LOG_TAG, msg);
        if (logger != null) {
            logger.log(msg);
        }
    }

    public void error(Throwable tr) {
        Log.e(LOG_TAG, tr.getMessage(), tr);
        if (logger != null) {
            // The logger gets tr.toString(), which is the class name and message, while Logcat
            // also gets the full trace.
            logger.log(tr.toString());
        }
    }

    public void error(String msg, Throwable tr) {
        String message = msg + " " + tr.getMessage();
        Log.e(LOG_TAG, message, tr);
        if (logger != null) {
            logger.log(message);
        }
    }

    public void warning(String msg) {
        Log.w(LOG_TAG, msg);
        if (logger != null) {
            logger.log(msg);
        }
    }

    public void function() {
        logFunction(false);
    }

    public void function(boolean isForce) {
        logFunction(isForce);
    }

    private void logFunction(boolean isForce) {
        // Output appears if any one of three things holds: the service is debuggable, the caller
        // forces it, or the function tag is loggable at VERBOSE.
        if (!MRGService.getInstance().isDebuggable() && !isForce && !extDebugFunction) {
            return;
        }

        final Throwable stack = new Throwable().fillInStackTrace();
        final StackTraceElement[] trace = stack.getStackTrace();

        // Frame 0 is logFunction, where the Throwable was built, and frame 1 is the public
        // function overload. Index 3 therefore names the frame two levels above that overload's
        // caller, for example "a.B.run:42".
        final String nameFunction = trace[3].getClassName() + '.' + trace[3].getMethodName() + ':' + trace[3].getLineNumber();
        Log.d(LOG_TAG_FUNCTION, nameFunction);
    }

    public void printStackTrace(String function) {
        d("printStackTrace for function call: " + function);
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace != null && trace.length > 3) {
            // Starting at 3 skips the top frames, which belong to the trace-capturing calls and
            // this method. Each frame passes through d(), so it is shown only under the debug
            // conditions but is always forwarded to the logger.
            for (int i = 3; i < trace.length; i++) {
                d(trace[i].toString());
            }
        }
    }

}
