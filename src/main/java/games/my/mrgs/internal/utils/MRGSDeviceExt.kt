/*
 * Turns the callback-based OpenUDID lookup into a suspend call that resumes with the ID, which may
 * be null.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.MRGSDevice
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend inline fun MRGSDevice.getDeviceId() = suspendCoroutine { continuation ->
    getOpenUDID(object : MRGSDevice.CallbackOpenUDID {
        override fun result(openUDID: String?) {
            continuation.resume(openUDID)
        }
    })
}
