/*
 * Retry predicate that declines a retry after any exception, so failed requests are attempted
 * once.
 */
package games.my.mrgs.internal.api

internal object NoRetryOnException : Function3<HttpRequestRetry.ShouldRetryContext, HttpRequest, Throwable, Boolean> {
    override fun invoke(context: HttpRequestRetry.ShouldRetryContext, request: HttpRequest, cause: Throwable): Boolean {
        return false
    }
}
