package games.my.mrgs.internal.logger;

import java.io.File;

/**
 * Writes the library's log to files; completed files wait there until they are sent.
 */
public interface MRGSLogger {

    void log(String message);

    void setSendingEnabled(boolean isSendingEnabled);

    /**
     * @return the oldest log file that is no longer written to, or null.
     */
    File getFirstCompletedLog();

    boolean deleteLogFile(String fileName);
}
