package games.my.mrgs.internal.api

import games.my.mrgs.internal.utils.isTimeoutException
import java.util.concurrent.CancellationException

/**
 * Timeouts are retried only when [retryOnTimeout] is set; cancellations are never retried.
 */
internal class RetryOnExceptionPredicate(
    private val retryOnTimeout: Boolean
) : Function3<HttpRequestRetry.ShouldRetryContext, HttpRequest, Throwable, Boolean> {
    override fun invoke(context: HttpRequestRetry.ShouldRetryContext, request: HttpRequest, cause: Throwable): Boolean {
        // The timeout check comes first, so a timeout that is also a CancellationException follows
        // retryOnTimeout. All other non-cancellation exceptions are retried.
        return if (cause.isTimeoutException) retryOnTimeout else cause !is CancellationException
    }
}
