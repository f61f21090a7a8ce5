/*
 * Obtains the Huawei ODID vendor identifier through the HMS OpenDevice client and caches it in one
 * shared client. isAvailable caches a single verdict, based on whether the OpenDevice class exists
 * and HMS reports success. getInfo, when nothing is cached yet, starts the ODID task and polls it
 * on a private single-thread executor while the caller waits at most 15 seconds. The resulting
 * Info reports limited ad tracking as false in every case. getId and hasId return only what a
 * successful getInfo left behind.
 */
package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.opendevice.OpenDevice;
import com.huawei.hms.support.api.opendevice.OdidResult;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class HuaweiVendorIdClient implements IdClient {

    private static final String CLASS_NAME = "com.huawei.hms.opendevice.OpenDevice";

    private static volatile IdClient instance;

    /**
     * A single worker thread, so ODID fetches that overlap run the polling step one at a time.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    private volatile Info info = null;

    private volatile Boolean isAvailable = null;

    public static IdClient getClient() {

        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (HuaweiVendorIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new HuaweiVendorIdClient();
                }
            }
        }

        return localInstance;
    }

    HuaweiVendorIdClient() {
    }

    private static final class HuaweiInfo implements IdClient.Info {

        private final String vendorId;

        /**
         * A constant false, not taken from the OdidResult.
         */
        private final boolean isLimitAdTrackingEnabled = false;

        private HuaweiInfo(String androidId) {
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

            return "HuaweiVendor.Info{" +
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
                        // The && means HMS availability is asked only after the class is found.
                        // Errors from a missing HMS library are caught and cached as false.
                        isAvailableLocal = MRGSReflection.isClassExists(CLASS_NAME) &&
                                HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == ConnectionResult.SUCCESS;

                        this.isAvailable = isAvailableLocal;
                    } catch (Throwable throwable) {
                        MRGSLog.warning("OAID is not available, cause: " + throwable);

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
    public Info getInfo(Context context) throws Exception, NoClassDefFoundError {

        MRGSLog.function();

        Info localInfo = info;
        if (localInfo != null) {
            return localInfo;
        }

        // The blocking fetch happens under this lock, so a second caller waits through it.
        // Afterwards it reads the stored Info, or retries when the first attempt threw.
        synchronized (this) {
            localInfo = info;
            if (localInfo != null) {
                return localInfo;
            }

            info = localInfo = new HuaweiInfo(fetchOdidBlocking(context));

            return localInfo;
        }

    }

    /**
     * The caller waits on the FutureTask for at most 15 seconds, and a timeout throws
     * TimeoutException. Exceptions from TaskRunner arrive wrapped in ExecutionException. For
     * example, a task that finishes after 2 seconds is seen on the fourth 500 ms poll.
     */
    String fetchOdidBlocking(Context context) throws Exception {

        Task<OdidResult> task = OpenDevice.getOpenDeviceClient(context).getOdid();
        FutureTask<OdidResult> future = new FutureTask<>(new TaskRunner(task));

        executorService.submit(future);

        return future.get(15, TimeUnit.SECONDS).getId();
    }

    private static class TaskRunner implements Callable<OdidResult> {

        final Task<OdidResult> task;

        private TaskRunner(Task<OdidResult> task) {
            this.task = task;
        }

        @Override
        public OdidResult call() throws Exception {

            // Polls every 500 ms instead of waiting on a callback; an interrupt ends the loop with
            // InterruptedException.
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

            // Covers a task that completed unsuccessfully with no exception attached, so the
            // caller still gets a failure instead of a result.
            throw new IllegalStateException();
        }

    }

}
