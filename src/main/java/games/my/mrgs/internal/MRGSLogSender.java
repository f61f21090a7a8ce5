/*
 * Uploads finished log files one at a time. sendIfReady takes the first completed file from the
 * logger, wraps its text in a LogToServer request and queues it with the transfer manager. It then
 * blocks further sends until onRequestSuccess sees a matching response and the named file has been
 * deleted. The file name travels inside the request's sending params, which is how the response is
 * matched back to the file.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.logger.MRGSLogger;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;

import java.io.File;
import java.io.IOException;

public final class MRGSLogSender {

    private final MRGSLogger logger;
    /**
     * Set once a request is queued and cleared only after a successful delete, so at most one
     * upload is outstanding.
     */
    private boolean isWaitingResult = false;

    public MRGSLogSender(MRGSLogger logger) {
        this.logger = logger;
    }

    public synchronized void sendIfReady() {
        if (logger == null || isWaitingResult) {
            return;
        }

        final File file = logger.getFirstCompletedLog();
        if (file == null) {
            return;
        }

        // If reading the file throws, the flag stays false and the next call retries the same
        // first file.
        try {
            final String logName = file.getName();
            final String log = MRGSFileManager.fileToString(file);
            final MRGSMap request = MRGSLogRequest.createRequest(logName, log);
            MRGSTransferManager.addToSendingBuffer(request);
            isWaitingResult = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onRequestSuccess(final String loadData, final MRGSMap originalParams) {
        if (logger == null) {
            return;
        }

        // Responses that do not parse, or that have no action, are ignored and leave the flag set.
        final MRGSMap result = MRGSJson.mapWithString(loadData);
        if (result == null || result.valueForKey("action") == null) {
            return;
        }

        final String action = result.valueForKey("action").toString();

        if (MRGSLogRequest.ACTION.equals(action)) {
            final Object logName = originalParams.getFromPath(
                    "SENDING_PARAMS", MRGSLogRequest.J_LOG_NAME);

            if (logName instanceof String) {
                // The flag is cleared only when the delete reports success. Otherwise sendIfReady
                // keeps returning early.
                if (logger.deleteLogFile(logName.toString())) {
                    isWaitingResult = false;
                }
            }
        }
    }

    /**
     * Builds the upload: the action goes in the GET part and the log text in the POST part. The
     * NOT_STORE flag and the log name go into the sending params that onRequestSuccess reads back.
     */
    static class MRGSLogRequest extends MRGSRequest {

        public static final String ACTION = "LogToServer";
        public static final String J_LOG_NAME = "log_name";

        private MRGSLogRequest() {
            this.mGet.put("action", ACTION);
        }

        public static MRGSMap createRequest(String logName, String log) {
            MRGSLogRequest request = new MRGSLogRequest();

            request.mPost.put("log", log);
            request.mSendingParams.put("NOT_STORE", true);
            request.mSendingParams.put(J_LOG_NAME, logName);

            return request.build();
        }
    }
}
