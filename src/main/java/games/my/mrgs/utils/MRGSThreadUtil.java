package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.internal.utils.ThreadUtils;

import java.util.concurrent.Callable;

/**
 * The public name of the library's thread helpers; the work is done by ThreadUtils.
 */
public final class MRGSThreadUtil {
    private MRGSThreadUtil() {
    }

    public static void invokeInBackground(Runnable task) {
        ThreadUtils.invokeInBackground(task);
    }

    /**
     * Runs on the app's pool (ThreadUtils.Exposed); the result reaches the action on the main
     * thread.
     */
    public static <T> void invokeInBackground(Callable<T> task, MRGSAction<T> result) {
        ThreadUtils.Exposed.invokeInBackground(task, result);
    }

    /**
     * Always posted to the main looper, even from the main thread.
     */
    public static void invokeInUiThread(Runnable action) {
        UiHandler.HANDLER.post(action);
    }

    /**
     * Runs at once when already on the main thread, otherwise posted.
     */
    public static void runOnUiThread(Runnable action) {
        ThreadUtils.runOnUiThread(action);
    }

    public static boolean isMainThread() {
        return ThreadUtils.isMainThread();
    }

    public static void sleepSilently(long millis) {
        ThreadUtils.sleepSafe(millis);
    }

    private static final class UiHandler {
        static final Handler HANDLER = new Handler(Looper.getMainLooper());
    }
}
