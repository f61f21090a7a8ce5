/*
 * Obtains an app-scoped vendor identifier from the Google App Set API and caches it in one shared
 * client. isAvailable checks once for the App Set class and a successful Play services status,
 * then caches the result. On the first successful call, getInfo starts the App Set task and waits
 * for it on a private single-thread executor, giving up after 15 seconds. The Info it builds
 * reports limited ad tracking as false every time. getId and hasId only read what getInfo stored.
 */
package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class GoogleVendorIdClient implements IdClient {

    private static final String CLASS_NAME = "com.google.android.gms.appset.AppSet";

    private static volatile IdClient instance;

    /**
     * Runs the polling TaskRunner. With a single thread, fetches submitted while another is still
     * polling wait their turn.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private volatile IdClient.Info info = null;

    private volatile Boolean isAvailable = null;

    public static IdClient getClient() {

        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (GoogleVendorIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new GoogleVendorIdClient();
                }
            }
        }

        return localInstance;
    }

    GoogleVendorIdClient() {
    }

    private static final class GoogleInfo implements IdClient.Info {

        private final String vendorId;

        /**
         * Fixed rather than read from the App Set result, so this Info never reports limited
         * tracking.
         */
        private final boolean isLimitAdTrackingEnabled = false;

        private GoogleInfo(String androidId) {
            this.vendorId = androidId;
        }

        @Override
        public String getId() {
            return vendorId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return isLimitAdTrackingEnabled;
        }

        @Override
        public String toString() {

            return "GoogleVendor.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + isLimitAdTrackingEnabled +
                    '}';
        }

    }

    @Override
    public boolean isAvailable(Context context) {
        Boolean isAvailableLocal = this.isAvailable;
        if (isAvailableLocal == null) {

            synchronized (this) {
                isAvailableLocal = this.isAvailable;
                if (isAvailableLocal == null) {

                    try {
                        // The Play services check is skipped when the class is missing. A
                        // NoClassDefFoundError or any other Throwable becomes a cached false.
                        isAvailableLocal = MRGSReflection.isClassExists(CLASS_NAME) &&
                                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

                        this.isAvailable = isAvailableLocal;
                    } catch (Throwable throwable) {
                        MRGSLog.warning("ASID is not available, cause: " + throwable);

                        isAvailableLocal = this.isAvailable = false;
                    }

                }
            }

        }

        return isAvailableLocal;
    }

    @Override
    public String getId() {
        Info info = this.info;
        return info != null ? info.getId() : null;
    }

    @Override
    public boolean hasId() {
        final Info info = this.info;
        return info != null && info.getId() != null;
    }

    @Override
    public IdClient.Info getInfo(Context context) throws Exception, NoClassDefFoundError {

        MRGSLog.function();

        Info localInfo = info;
        if (localInfo != null) {
            return localInfo;
        }

        // The lock stays held for the whole blocking fetch. A concurrent caller therefore waits,
        // then either reuses the stored Info or, if that fetch threw, starts its own.
        synchronized (this) {
            localInfo = info;
            if (localInfo != null) {
                return localInfo;
            }

            info = localInfo = new GoogleInfo(fetchAppSetIdBlocking(context));

            return localInfo;
        }

    }

    /**
     * Blocks the caller until the task's result arrives. The call throws TimeoutException after 15
     * seconds, and a failure inside TaskRunner arrives wrapped in ExecutionException. Example: at
     * one poll every 500 ms, about 30 polls fit in the 15-second limit.
     */
    String fetchAppSetIdBlocking(Context context) throws Exception, NoClassDefFoundError {

        Task<AppSetIdInfo> task = AppSet.getClient(context).getAppSetIdInfo();
        FutureTask<AppSetIdInfo> future = new FutureTask<>(new TaskRunner(task));

        executorService.submit(future);

        return future.get(15, TimeUnit.SECONDS).getId();
    }

    private static class TaskRunner implements Callable<AppSetIdInfo> {

        final Task<AppSetIdInfo> task;

        private TaskRunner(Task<AppSetIdInfo> task) {
            this.task = task;
        }

        @Override
        public AppSetIdInfo call() throws Exception {

            // Waits by sleeping in 500 ms steps; an interrupt of the executor thread ends the wait
            // with InterruptedException.
            while (!task.isComplete()) {
                Thread.sleep(500);
            }

            if (task.isSuccessful()) {
                return task.getResult();
            }

            Exception exception = task.getException();
            if (exception != null) {
                throw exception;
            }

            // Reached when the task finished without success yet reported no exception. The caller
            // receives it wrapped in ExecutionException.
            throw new IllegalStateException();
        }

    }

}
