/*
 * Queues exception reports for sending through MRGSTransferManager's sending buffer. Each report
 * is a map whose GET part names the HandleException action and whose POST part carries the
 * details. Handled exceptions are reported directly through sendHandleException. subscribe
 * installs a per-thread handler that builds an uncaught-exception report with stack traces of all
 * threads, then hands the exception on to the default handler.
 */
package games.my.mrgs;

import games.my.mrgs.internal.MRGSTransferManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MRGSCrashReports {
    public static void sendHandleException(String description) {
        sendHandleException(description, "UserException");
    }

    /**
     * Description and Reason are placed in the POST part as given.
     */
    public static void sendHandleException(String description, String reason) {
        MRGSMap params2Send = new MRGSMap();
        params2Send.put("GET", new MRGSMap("action", "HandleException"));

        MRGSMap post = new MRGSMap();
        post.put("Description", description);
        post.put("Reason", reason);

        params2Send.put("POST", post);

        MRGSTransferManager.addToSendingBuffer(params2Send);
    }

    public static void subscribe(Thread curThread) {
        // The default handler is read once, when subscribe runs, so a default handler installed
        // later is not called. A thread's own handler replaces the default one for that thread,
        // which is why the default one is called explicitly afterwards.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        curThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                MRGSCrashReports.logAndSendException(thread, ex);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    /**
     * Thread details are collected and logged even when crash reports are disabled; only sending
     * depends on isCrashReportEnabled.
     */
    private static void logAndSendException(Thread thread, Throwable e) {
        MRGSLog.error("[UncaughtException] " + (e.getLocalizedMessage()), e);

        MRGSMap threadsInfoMap = new MRGSMap();
        Map<Thread, StackTraceElement[]> otherThreadsInfo = Thread.getAllStackTraces();
        Set<Thread> threadsSet = otherThreadsInfo.keySet();
        // Covers every live thread that getAllStackTraces returns, including the crashing one, and
        // re-reads each stack with getStackTrace.
        for (Iterator<Thread> iterator = threadsSet.iterator(); iterator.hasNext(); ) {
            Thread curThread = (Thread) iterator.next();
            String stackTraceString = "";
            StackTraceElement[] stackTrace = curThread.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                stackTraceString += stackTraceElement + "\n";
            }
            MRGSMap threadInfo = new MRGSMap();
            threadInfo.addObject("name", curThread.getName());
            threadInfo.addObject("priority", curThread.getPriority());
            threadInfo.addObject("state", curThread.getState().toString());
            threadInfo.addObject("stackTrace", stackTraceString);

            threadsInfoMap.addObject(curThread.getName(), threadInfo);
        }
        MRGSLog.v(threadsInfoMap.toString());

        if (MRGService.getInstance().isCrashReportEnabled()) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));

            MRGSMap params = new MRGSMap();
            params.addObject("ExceptionReason", e.getMessage());
            params.addObject("ExceptionBacktrace", errors.toString());
            params.addObject("threadName", thread.getName());
            params.addObject("threadPriority", thread.getPriority());
            params.addObject("threadState", thread.getState().toString());

            params.addObject("otherThreads", threadsInfoMap);

            params.addObject("Reason", "UncaughtException");

            MRGSMap params2Send = new MRGSMap();
            params2Send.put("GET", new MRGSMap("action", "HandleException"));
            params2Send.put("POST", params);
            // Unlike sendHandleException, this report adds SEND_NOW=false under SENDING_PARAMS.
            params2Send.put("SENDING_PARAMS", new MRGSMap("SEND_NOW", false));

            MRGSTransferManager.addToSendingBuffer(params2Send);
        }
    }
}
