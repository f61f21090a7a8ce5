package games.my.mrgs.internal.logger;

import android.util.Log;

import games.my.mrgs.utils.MRGSFileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Log handler that writes logs to a set of files (completed, saved and one
 * active file). The completed and active numbers are defined by constants.
 * When writing to active file get exceed a given limit, the handler
 * closes the file and starts the next one.
 */
final class MRGSFilesHandler extends StreamHandler {
    /**
     * 1024 * 64 = 65,536 bytes written to an active file before it is rotated.
     */
    private static final int DEFAULT_LIMIT_64_KB = 1024 * 64;
    /**
     * Up to 3 closed files are queued in the persistent dir and up to 40 in the cache dir. The
     * file currently being written is in neither queue.
     */
    private static final int DEFAULT_LOGS_ACTIVE_QUEUE_SIZE = 3;
    private static final int DEFAULT_LOGS_COMPLETED_QUEUE_SIZE = 40;

    static final String LOG_FILE_NAME_EXTENSION = ".log";

    private File logFile;
    private MeteredStream meter;
    private final String persistentDir;
    private final String cacheDir;
    private final int limit;
    private boolean isSendingEnabled = false;

    /**
     * Bounded queues: add() throws IllegalStateException when full, so changeLogFile frees a slot
     * before adding, and restoreLogs trims to capacity before addAll.
     */
    private final LinkedBlockingQueue<File> activeLogs = new LinkedBlockingQueue<>(DEFAULT_LOGS_ACTIVE_QUEUE_SIZE);
    private final LinkedBlockingQueue<File> completedLogs = new LinkedBlockingQueue<>(DEFAULT_LOGS_COMPLETED_QUEUE_SIZE);

    /**
     * A metered stream is a subclass of OutputStream that
     * (a) forwards all its output to a target stream
     * (b) keeps track of how many bytes have been written
     */
    private static class MeteredStream extends OutputStream {
        private final OutputStream out;
        /**
         * When appending, the count starts at the file's existing length, so the limit covers the
         * whole file.
         */
        private int written;

        MeteredStream(OutputStream out, int written) {
            this.out = out;
            this.written = written;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            written++;
        }

        @Override
        public void write(byte[] buff) throws IOException {
            out.write(buff);
            written += buff.length;
        }

        @Override
        public void write(byte[] buff, int off, int len) throws IOException {
            out.write(buff, off, len);
            written += len;
        }

        @Override
        public void flush() throws IOException {
            out.flush();
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    /**
     * Initialize a file handler to write.
     *
     * @param persistentDir for queue of files for uploading
     * @param cacheDir      for completed logs
     * @param limit         shifts active log when overflow
     * @throws IOException       if some I/O problems
     * @throws SecurityException if a security manager exists and if
     *                           the caller does not have {@code LoggingPermission("control")}.
     */
    public MRGSFilesHandler(String persistentDir,
                            String cacheDir,
                            int limit)
            throws IOException, SecurityException {
        // An empty persistentDir or a negative limit is rejected. A limit of 0 disables rotation
        // because publish checks limit > 0.
        if (persistentDir.length() < 1 || limit < 0) {
            throw new IllegalArgumentException();
        }
        this.persistentDir = persistentDir;
        this.cacheDir = cacheDir;
        this.limit = limit;
        // Restoring runs before the new file is created, so the file being written is not queued
        // or trimmed as an old log.
        restoreLogs();
        startLogging();
    }

    /**
     * Initialize a file handler to write.
     *
     * @param persistentDir for queue of files for uploading
     * @param cacheDir      for completed logs
     * @throws IOException       if some I/O problems
     * @throws SecurityException if a security manager exists and if
     *                           the caller does not have {@code LoggingPermission("control")}.
     */
    public MRGSFilesHandler(String persistentDir,
                            String cacheDir)
            throws IOException, SecurityException {
        this(persistentDir, cacheDir, DEFAULT_LIMIT_64_KB);
    }

    /**
     * Open the new log file
     *
     * @param fname  The name of the log file.
     * @param append Whether to append or overwritten.
     * @throws IOException if some I/O problems
     */
    private void open(File fname, boolean append) throws IOException {
        int len = 0;
        if (append) {
            len = (int) fname.length();
        }
        FileOutputStream fout = new FileOutputStream(fname.toString(), append);
        BufferedOutputStream bout = new BufferedOutputStream(fout);
        meter = new MeteredStream(bout, len);
        setOutputStream(meter);
    }

    private void restoreLogs() {
        File logsDir = new File(persistentDir);
        if (logsDir.exists() && logsDir.isDirectory()) {
            // After sorting, the loop walks from the newest file and keeps the newest N in
            // ascending order. Example with files t1..t5 and a cap of 3: it keeps t3, t4 and t5
            // and deletes t1 and t2.
            File[] logs = logsDir.listFiles((dir, filename) -> filename.endsWith(LOG_FILE_NAME_EXTENSION));
            sortLogs(logs);
            if (logs != null && logs.length > 0) {
                List<File> freshLogs = new ArrayList<>(Math.min(logs.length, DEFAULT_LOGS_ACTIVE_QUEUE_SIZE));
                for (long i = logs.length - 1, limit = 0; i >= 0; i--, limit++) {
                    if (limit < DEFAULT_LOGS_ACTIVE_QUEUE_SIZE) {
                        freshLogs.add(0, logs[(int) i]);
                    } else {
                        MRGSFileManager.deleteFileSilently(logs[(int) i]);
                    }
                }
                activeLogs.addAll(freshLogs);
            }
        }
        File logsDir1 = new File(cacheDir);
        if (logsDir1.exists() && logsDir1.isDirectory()) {
            File[] logs = logsDir1.listFiles((dir, filename) -> filename.endsWith(LOG_FILE_NAME_EXTENSION));
            sortLogs(logs);
            if (logs != null && logs.length > 0) {
                List<File> freshLogs = new ArrayList<>(Math.min(logs.length, DEFAULT_LOGS_COMPLETED_QUEUE_SIZE));
                for (long i = logs.length - 1, limit = 0; i >= 0; i--, limit++) {
                    if (limit < DEFAULT_LOGS_COMPLETED_QUEUE_SIZE) {
                        freshLogs.add(0, logs[(int) i]);
                    } else {
                        MRGSFileManager.deleteFileSilently(logs[(int) i]);
                    }
                }
                completedLogs.addAll(freshLogs);
            }
        }
    }

    private void sortLogs(File[] files) {
        if (files == null || files.length <= 0)
            return;
        // Names are compared by their numeric part before the first dot, which is the creation
        // millis. Non-numeric names compare as equal.
        Arrays.sort(files, (item1, item2) -> {
            try {
                String[] fileName1 = item1.getName().split("\\.");
                String[] fileName2 = item2.getName().split("\\.");
                return Long.compare(Long.parseLong(fileName1[0]), Long.parseLong(fileName2[0]));
            } catch (Exception e) {
                Log.e("MRGService", "Couldn't sort logs, cause " + e);
                return 0;
            }
        });
    }

    /**
     * Start logging to persistent dir
     *
     * @throws IOException       if some I/O problems
     * @throws SecurityException if a security manager exists and if
     *                           the caller does not have {@code LoggingPermission("control")}.
     */
    private void startLogging() throws IOException, SecurityException {
        logFile = createLogFile(persistentDir);
        open(logFile, true);
    }

    private File createLogFile(String path) throws IOException {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name is the current millis plus ".log", which is the form sortLogs parses.
        String fileName = System.currentTimeMillis() + LOG_FILE_NAME_EXTENSION;
        File logFile = new File(dir, fileName);
        if (!logFile.exists()) {
            logFile.createNewFile();
        }
        return logFile;
    }

    /**
     * Change the log file.
     */
    synchronized void changeLogFile() {
        // The level stays OFF while the stream is swapped. It is restored afterwards even if the
        // swap fails.
        Level oldLevel = getLevel();
        setLevel(Level.OFF);
        super.close();

        try {
            // When the active queue is full, the oldest active file is moved to the cache if
            // sending is enabled, first dropping the oldest completed file when the cache holds
            // 40. Otherwise it is deleted.
            if (activeLogs.size() >= DEFAULT_LOGS_ACTIVE_QUEUE_SIZE) {
                if (isSendingEnabled) {
                    if (completedLogs.size() >= DEFAULT_LOGS_COMPLETED_QUEUE_SIZE) {
                        MRGSFileManager.deleteFileSilently(completedLogs.poll());
                    }
                    // The file leaves the active queue even if the move fails and moveFile returns
                    // null.
                    File file = activeLogs.poll();
                    if (file != null) {
                        File movedFile = MRGSFileManager.moveFile(file, new File(cacheDir));
                        if (movedFile != null) {
                            completedLogs.add(movedFile);
                        }
                    }
                } else {
                    MRGSFileManager.deleteFileSilently(activeLogs.poll());
                }
            }
            activeLogs.add(logFile);
            logFile = createLogFile(persistentDir);
            // The new file is opened without append, so its byte count starts at 0.
            open(logFile, false);

        } catch (Exception ix) {
            // We don't want to throw an exception here, but we
            // report the exception to any registered ErrorManager.
            reportError(null, ix, ErrorManager.OPEN_FAILURE);

        }
        setLevel(oldLevel);
    }

    public void setSendingEnabled(boolean isSendingEnabled) {
        this.isSendingEnabled = isSendingEnabled;
    }

    /**
     * Completed logs are returned first. Active logs are returned only while sending is enabled.
     * peek() does not remove the file, so the caller must call deleteLog when done with it.
     */
    public File getFirstCompletedLog() {
        if (!completedLogs.isEmpty()) {
            return completedLogs.peek();
        }
        if (isSendingEnabled && !activeLogs.isEmpty()) {
            return activeLogs.peek();
        }
        return null;
    }

    public boolean deleteLog(String name) {
        for (File file : completedLogs) {
            if (file.getName().equals(name)) {
                boolean isSuccess = MRGSFileManager.deleteFileSilently(file);
                // The non-short-circuit & makes the queue removal happen even when deleting the
                // file fails. The result is true only if both succeed.
                return isSuccess & completedLogs.remove(file);
            }
        }
        for (File file : activeLogs) {
            if (file.getName().equals(name)) {
                boolean isSuccess = MRGSFileManager.deleteFileSilently(file);
                return isSuccess & activeLogs.remove(file);
            }
        }
        return false;
    }

    /**
     * Format and publish a {@code LogRecord}.
     */
    @Override
    public synchronized void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        super.publish(record);
        // The flush pushes bytes buffered by the handler's writer into the meter, so written is
        // current before the limit check.
        flush();
        // The check runs after the record is written, so a file can exceed the limit by up to one
        // record.
        if (limit > 0 && meter.written >= limit) {
            changeLogFile();
        }
    }
}
