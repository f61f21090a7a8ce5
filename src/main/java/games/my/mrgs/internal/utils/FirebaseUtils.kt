/*
 * Fetches the Firebase Analytics app instance ID only through reflection, so this code compiles
 * and loads without Firebase on the classpath. The first non-null ID is cached. Any failure logs
 * the error and sets a flag that makes every later call return null without retrying. A lookup
 * blocks the calling thread for up to TIMEOUT milliseconds.
 */
package games.my.mrgs.internal.utils

import android.content.Context
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGSReflection
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

internal object FirebaseUtils {

    private const val CLASS_FIREBASE = "com.google.firebase.analytics.FirebaseAnalytics"
    private const val CLASS_FIREBASE_TASKS = "com.google.android.gms.tasks.Tasks"
    private const val TIMEOUT = 30000L

    /**
     * Probes for the analytics class once; any Throwable while loading it, linkage errors
     * included, counts as absent.
     */
    @JvmStatic
    val isLibExist: Boolean by lazy {
        try {
            Class.forName(CLASS_FIREBASE)
            true
        } catch (e: Throwable) {
            false
        }
    }

    private var appInstanceId: String? = null
    private var disableFirebaseInstanceIdCheck = false

    @JvmStatic
    fun getAppInstanceId(): String? {
        if (appInstanceId != null) {
            return appInstanceId
        }
        if (disableFirebaseInstanceIdCheck) {
            return null
        }

        return try {
            // getInstance(context).getAppInstanceId() returns a task, and the task's superclass is
            // given as the declared parameter type when looking up await.
            val task = MRGSReflection.invokeDynamicMethod(
                MRGSReflection.invokeStaticMethodWithResult(
                    CLASS_FIREBASE,
                    "getInstance",
                    arrayOf(Context::class.java),
                    MRGService.getAppContext()
                ),
                "getAppInstanceId"
            )

            // Blocks on Tasks.await(task, TIMEOUT, MILLISECONDS) through reflection
            appInstanceId = MRGSReflection.invokeStaticMethodWithResult(
                CLASS_FIREBASE_TASKS,
                "await",
                arrayOf(task!!.javaClass.superclass, Long::class.javaPrimitiveType, TimeUnit::class.java),
                task, TIMEOUT, TimeUnit.MILLISECONDS
            )?.toString()

            // A null result leaves the cache empty without setting the flag, so the next call
            // tries again.
            appInstanceId
        } catch (error: Throwable) {
            MRGSLog.error("MRGService#appInstanceId failed, cause: ${error.message}", error)
            // Set after any failure, a timeout or missing class included, so later calls skip the
            // blocking lookup.
            disableFirebaseInstanceIdCheck = true
            return null
        }
    }
}
