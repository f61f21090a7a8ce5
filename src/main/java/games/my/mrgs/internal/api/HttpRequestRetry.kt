package games.my.mrgs.internal.api

/**
 * Retry policy of a request: read by RetryRequestInterceptorV2 (every field) and, when a request
 * carries one, by RetryRequestInterceptor (only [Configuration.shouldRetry]).
 */
class HttpRequestRetry private constructor() {

    class Configuration {
        var maxRetries: Int = 0

        @JvmField
        var shouldRetry: (ShouldRetryContext, HttpRequest, HttpResponse) -> Boolean = NoRetryOnResponse

        @JvmField
        var shouldRetryOnException: (ShouldRetryContext, HttpRequest, Throwable) -> Boolean = NoRetryOnException

        @JvmField
        var delayMillis: (DelayContext, Int) -> Long = ExponentialDelayFunction(2.0, 60_000L)

        init {
            // The defaults: up to 3 retries on 5xx responses and on exceptions other than timeouts
            // and cancellations, waiting 2, 4, 8 ... seconds (at most 60) between attempts.
            maxRetries = 3
            shouldRetry = RetryOnServerErrorsPredicate
            retryOnException(false)
        }

        /**
         * Replaces the response rule; exceptions keep their own rule.
         */
        fun retryIf(block: (HttpRequest, HttpResponse) -> Boolean) {
            shouldRetry = { _, request, response -> block(request, response) }
        }

        /**
         * Retries every exception but cancellations; timeouts only when [retryOnTimeout] is set.
         */
        fun retryOnException(retryOnTimeout: Boolean) {
            shouldRetryOnException = RetryOnExceptionPredicate(retryOnTimeout)
        }
    }

    class ShouldRetryContext(val retryCount: Int)

    class DelayContext(val request: HttpRequest, val response: HttpResponse?, val cause: Throwable?)
}
