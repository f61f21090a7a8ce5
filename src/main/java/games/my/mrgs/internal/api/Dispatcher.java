/*
 * Keeps a lock-guarded deque of running async calls and a lazily created pool that runs them.
 * enqueue records a call before handing it to the pool, and finished removes it.
 */
package games.my.mrgs.internal.api;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs asynchronous calls, each on a thread of its own; idle threads end after 60 seconds.
 */
final class Dispatcher {
    private final Deque<CallImpl.AsyncCall> runningAsyncCalls = new ArrayDeque<>();
    private ExecutorService executorService;

    synchronized ExecutorService executorService() {
        if (executorService == null) {
            // With zero core threads and a SynchronousQueue, no task waits in a queue: each
            // submission goes to an idle thread or starts a new one, with no upper bound.
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), runnable -> {
                        Thread thread = new Thread(runnable, "MRGService RestClient Dispatcher");
                        // Daemon threads do not keep the JVM alive on their own.
                        thread.setDaemon(true);
                        return thread;
                    });
        }
        return executorService;
    }

    void enqueue(CallImpl.AsyncCall call) {
        synchronized (this) {
            runningAsyncCalls.add(call);
        }
        // Called outside this block, although executorService() takes the same lock briefly.
        call.executeOn(executorService());
    }

    synchronized void finished(CallImpl.AsyncCall call) {
        runningAsyncCalls.remove(call);
    }
}
