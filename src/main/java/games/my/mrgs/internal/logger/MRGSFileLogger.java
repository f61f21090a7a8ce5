/*
 * Writes log lines to rotating files through java.util.logging, using one background thread. The
 * constructor makes a single-thread executor and points a named Logger at an MRGSFilesHandler that
 * writes to a persistent logs directory and a cache directory. log records the caller's thread in
 * a record and hands it to the worker, so formatting and file I/O run off the caller. The
 * formatter prints the recorded caller thread, not the worker thread. Enabling sending, fetching
 * the first completed log and deleting logs are all passed through to the handler.
 */
package games.my.mrgs.internal.logger;

import android.content.Context;
import android.util.Log;

import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class MRGSFileLogger implements MRGSLogger {

    private static final String LOGGER_NAME = "MRGSLogger";
    private static final String LOGS_DIRECTORY = "mrgservice/logs/";
    private static final String LOGGER_THREAD_NAME = "MRGSFileLoggerThread";

    private final MRGSFilesHandler fileHandler;
    /**
     * Logger.getLogger returns the instance registered under this name, so any handler added to it
     * applies to the whole process.
     */
    private final Logger logger = Logger.getLogger(LOGGER_NAME);
    private final Executor worker;

    public MRGSFileLogger(Context context) throws Exception {
        // A single worker thread writes records in the order log was called.
        worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, LOGGER_THREAD_NAME);
            }
        });
        // Lets every level through the logger, so filtering is left to the handler.
        logger.setLevel(Level.ALL);
        // Active logs are kept in persistent storage; completed logs are moved to the cache dir.
        final String persistentDir = MRGSFileManager.getWritableAppPath(context) + LOGS_DIRECTORY;
        final String cacheDir = context.getCacheDir() + File.separator + LOGS_DIRECTORY;
        fileHandler = new MRGSFilesHandler(persistentDir, cacheDir);
        fileHandler.setFormatter(new MRGSLogBufferFormatter());
        logger.addHandler(fileHandler);
        // Without this, records would also go to the parent logger's handlers rather than only to
        // the files.
        logger.setUseParentHandlers(false);
    }

    /**
     * Returns null instead of throwing when construction fails, for example on an I/O error
     * opening the first file, so callers must check for null.
     */
    public static MRGSLogger newInstance(Context context) {
        try {
            return new MRGSFileLogger(context);
        } catch (Exception e) {
            Log.e("MRGService", "Couldn't create a logger.", e);
        }
        return null;
    }

    @Override
    public void setSendingEnabled(boolean isSendingEnabled) {
        fileHandler.setSendingEnabled(isSendingEnabled);
    }

    @Override
    public File getFirstCompletedLog() {
        return fileHandler.getFirstCompletedLog();
    }

    @Override
    public boolean deleteLogFile(String fileName) {
        return fileHandler.deleteLog(fileName);
    }

    @Override
    public void log(String format) {
        try {
            // The record is built on the caller's thread, so its timestamp and thread id and name
            // are the caller's, not the worker's.
            final LogRecord logRecord = new MRGSLogRecord(Level.INFO, format);
            // If execute throws, the error is logged below and the message is dropped.
            worker.execute(() -> logger.log(logRecord));
        } catch (Exception e) {
            Log.e("MRGService", "Couldn't log message: " + format, e);
        }
    }

    private static class MRGSLogRecord extends LogRecord {
        final long threadId;
        final String threadName;

        public MRGSLogRecord(Level level, String msg) {
            super(level, msg);
            final Thread thread = Thread.currentThread();
            threadId = thread.getId();
            threadName = thread.getName();
        }
    }

    private static class MRGSLogBufferFormatter extends Formatter {

        /**
         * Not thread-safe by itself; it is reached through the handler's synchronized publish.
         */
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

        @Override
        public String format(LogRecord rec) {
            // A line reads "<yyyy-MM-dd HH:mm:ss.SSS> main(2): text", with the thread name
            // followed by its id in parentheses.
            final Date time = new Date(rec.getMillis());
            final StringBuffer buf = new StringBuffer(1000);
            buf.append(dateFormat.format(time));
            buf.append(" ");
            buf.append(currentThreadInfo(rec));
            buf.append(": ");
            buf.append(rec.getMessage());
            buf.append("\n");
            return buf.toString();
        }

        private String currentThreadInfo(LogRecord rec) {
            final long tid;
            final String threadName;
            // Records not created by log carry no captured thread, so they fall back to the
            // formatting thread.
            if (rec instanceof MRGSLogRecord) {
                tid = ((MRGSLogRecord) rec).threadId;
                threadName = ((MRGSLogRecord) rec).threadName;
            } else {
                // If unknown logger event happens
                final Thread current = Thread.currentThread();
                tid = current.getId();
                threadName = current.getName();
            }
            return new StringBuffer(threadName).append("(").append(tid).append(")").toString();
        }
    }
}
