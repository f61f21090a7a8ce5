/*
 * Wraps each call passed down the interceptor chain in a retry loop. The request is tagged once
 * with a user agent and a fresh unique id, then sent repeatedly until the retry configuration
 * declines or the retry limit is reached. Between attempts the loop sleeps for the configured
 * delay. After a failed response it swaps in a new id and records the old id plus the failure code
 * and message. A returned response carries start and end times spanning all attempts.
 */
package games.my.mrgs.internal.api

import games.my.mrgs.MRGS
import games.my.mrgs.internal.utils.ThreadUtils
import games.my.mrgs.utils.MRGSPair

/**
 * Very simple implementation of retry invocation.
 */
internal class RetryRequestInterceptorV2(
    block: HttpRequestRetry.Configuration.() -> Unit = {}
): Interceptor {
    // Built once from the constructor block and used only when the request carries no
    // configuration of its own.
    private val retryConfig = HttpRequestRetry.Configuration().apply(block)

    override fun intercept(chain: Interceptor.Chain): HttpResponse {
        var response: HttpResponse? = null
        var error: Throwable? = null

        var request = chain.request().withUserAgent().withRequestId()
        var retryCount = 0
        // A per-request configuration takes precedence over the interceptor's own one
        val retryConfig = chain.request().retryConfiguration ?: this.retryConfig
        val maxRetries = retryConfig.maxRetries
        // Taken before the first attempt, so the reported duration includes every retry and every
        // sleep.
        val startTimeDirty = System.currentTimeMillis()

        do {
            try {
                response = chain.proceed(request)
                // With maxRetries 2 the call runs at most three times: retryCount 0 and 1 may
                // retry, and at 2 the response is returned whatever shouldRetry says.
                if (retryCount >= maxRetries ||
                    !(retryConfig.shouldRetry(
                            HttpRequestRetry.ShouldRetryContext(retryCount),
                            chain.request(),
                            response
                        )
                        )
                ) {
                    return response.newBuilder()
                        .startTimeDirty(startTimeDirty)
                        .endTimeDirty(System.currentTimeMillis())
                        .build()
                }
            } catch (exception: Throwable) {
                error = exception
                if (retryCount >= maxRetries || !retryConfig.shouldRetryOnException(
                        HttpRequestRetry.ShouldRetryContext(retryCount),
                        chain.request(),
                        exception
                    )
                ) {
                    // An exception that is not retried reaches the caller unchanged, with no
                    // timing applied.
                    throw exception
                }
            }

            retryCount++

            val delay = retryConfig.delayMillis(
                HttpRequestRetry.DelayContext(chain.request(), response, error),
                retryCount
            )
            ThreadUtils.sleepSafe(delay)

            // When every attempt so far has thrown, response is null, so the same request is
            // resent with its id unchanged.
            request = response?.run {
                swapRequestId(request, this)
            } ?: request

        } while (true)
    }

    private fun HttpRequest.withUserAgent(): HttpRequest {
        return newBuilder().addHeader("User-Agent", "MRGSHTTPRequest").build()
    }

    private fun HttpRequest.withRequestId(): HttpRequest {
        return newBuilder().addHeader("mrgs-request-unique-id", MRGS.generateUniqueId()).build()
    }

    private fun swapRequestId(request: HttpRequest, response: HttpResponse): HttpRequest? {
        val previousRequestId = request.headers().find { it.first == "mrgs-request-unique-id" }
        previousRequestId?.let { request.headers.remove(it) }

        val failReason = "code: ${response.code()} message: ${response.message()}"

        return request.newBuilder()
            .addHeader("mrgs-request-unique-id", MRGS.generateUniqueId())
            .addHeader("mrgs-previous-request-identifier", previousRequestId?.second ?: "")
            .addHeader("mrgs-previous-request-fail-reason", failReason)
            .build()
    }
}
