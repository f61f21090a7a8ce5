/*
 * Retry predicate that asks for a retry only on 5xx server responses; 4xx and redirect responses
 * return false.
 */
package games.my.mrgs.internal.api

internal object RetryOnServerErrorsPredicate:
    Function3<HttpRequestRetry.ShouldRetryContext, HttpRequest, HttpResponse, Boolean> {
    override fun invoke(context: HttpRequestRetry.ShouldRetryContext, request: HttpRequest, response: HttpResponse): Boolean {
        return response.code() in 500..599
    }
}
