/*
 * Runs work off and on the Android main thread. Background tasks go to a shared pool, and
 * MainThreadResult carries a Callable's outcome back to the main looper as an Optional. The
 * Internal and UtilHolder holders create their executors, handler and main-thread reference only
 * when first touched. Exposed keeps a second pool of the same shape for app-side work, separate
 * from internal tasks. runOnUiThread runs the action inline when already on the main thread and
 * posts it otherwise.
 */
package games.my.mrgs.internal.utils;

import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSAction;
import games.my.mrgs.utils.optional.Optional;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadUtils {

    private static final int POOL_ALIVE_TIME_SEC = 5;
    private static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();

    private ThreadUtils() {
    }

    /**
     * Tasks given here run one at a time, in submission order, on a single thread.
     */
    public static Executor getSerialExecutor() {
        return Internal.SINGLE_THREAD_EXECUTOR;
    }

    /**
     * On the main thread the action runs before this method returns; from any other thread it is
     * only queued and runs later.
     */
    public static void runOnUiThread(final Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            Internal.uiHandler.post(action);
        }
    }

    /**
     * The result callback runs on the main thread in both outcomes, with an empty Optional both
     * when the task throws and when it returns null.
     */
    public static <T> void invokeInBackground(final Callable<T> task, final MRGSAction<T> result) {
        invokeInBackground(new MainThreadResult<>(task, result));
    }

    public static void invokeInBackground(Runnable task) {
        Internal.EXECUTOR.execute(task);
    }

    public static boolean isMainThread() {
        return UtilHolder.MAIN_THREAD == Thread.currentThread();
    }

    public static void sleepSafe(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    static final class Internal {
        static final Executor SINGLE_THREAD_EXECUTOR = Executors.newSingleThreadExecutor();
        /**
         * With an unbounded LinkedBlockingQueue the pool grows to CORE_COUNT threads and then
         * queues further tasks, so the Integer.MAX_VALUE maximum is not reached.
         */
        static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
                CORE_COUNT,
                Integer.MAX_VALUE,
                POOL_ALIVE_TIME_SEC, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new MRGSThreadFactory("MRGS internal thread")
        );
        static final Handler uiHandler = new Handler(Looper.getMainLooper());
    }

    private static final class MainThreadResult<T> implements Runnable {

        private final Callable<T> task;
        private final MRGSAction<T> result;

        MainThreadResult(final Callable<T> task, final MRGSAction<T> result) {
            this.task = task;
            this.result = result;
        }

        @Override
        public void run() {
            try {
                // Exceptions from call() are caught below and logged, so they do not reach the
                // executor thread.
                final T data = task.call();
                Internal.uiHandler.post(() -> {
                    result.execute(Optional.ofNullable(data));
                });
            } catch (Exception e) {
                MRGSLog.error("MRGSThreadUtil error", e);
                Internal.uiHandler.post(() -> {
                    result.execute(Optional.empty());
                });
            }
        }
    }

    static final class UtilHolder {
        static final Thread MAIN_THREAD = Looper.getMainLooper().getThread();
    }

    private static final class MRGSThreadFactory implements ThreadFactory {

        private final String name;

        private MRGSThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, name);
        }
    }

    public static final class Exposed {

        public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
                CORE_COUNT,
                Integer.MAX_VALUE,
                POOL_ALIVE_TIME_SEC, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new MRGSThreadFactory("MRGS app thread")
        );

        public static <T> void invokeInBackground(final Callable<T> task, final MRGSAction<T> result) {
            EXECUTOR.execute(new MainThreadResult<>(task, result));
        }
    }
}
