/*
 * Retry predicate that declines a retry for every response, whatever its status code.
 */
package games.my.mrgs.internal.api

internal object NoRetryOnResponse : Function3<HttpRequestRetry.ShouldRetryContext, HttpRequest, HttpResponse, Boolean> {
    override fun invoke(context: HttpRequestRetry.ShouldRetryContext, request: HttpRequest, response: HttpResponse): Boolean {
        return false
    }
}
