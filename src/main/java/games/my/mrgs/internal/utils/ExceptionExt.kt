/*
 * Reports whether a failure is a timeout, judged after unwrapping nested CancellationException
 * layers and an IOException that directly wraps a TimeoutException.
 */
package games.my.mrgs.internal.utils

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException

val Throwable.isTimeoutException: Boolean
    get() {
        val e = unwrapCancellationException()
        return e is TimeoutException
                || e is ConnectException
                || e is SocketTimeoutException
    }

internal fun Throwable.unwrapCancellationException(): Throwable {
    var cause: Throwable? = this
    while (cause is CancellationException) {
        if (cause == cause.cause) {
            return this
        }
        // A cancellation without a cause makes this null, so the result falls back to the original
        // throwable.
        cause = cause.cause
    }

    // Example: CancellationException wrapping IOException wrapping TimeoutException returns the
    // TimeoutException.
    return (cause as? IOException)?.run {
        if (this.cause is TimeoutException) {
            this.cause!!
        } else {
            null
        }
    } ?: cause ?: this
}
