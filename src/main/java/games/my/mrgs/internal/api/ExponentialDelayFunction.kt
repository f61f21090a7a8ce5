/*
 * The power is truncated before scaling: base 1.5 and retry 3 give 3.375, then 3000 ms unless
 * maxDelayMs is lower.
 */
package games.my.mrgs.internal.api

import kotlin.math.pow

/**
 * Delay of base^retry seconds, capped at [maxDelayMs].
 */
internal class ExponentialDelayFunction(
    private val base: Double,
    private val maxDelayMs: Long,
) : Function2<HttpRequestRetry.DelayContext, Int, Long> {
    override fun invoke(context: HttpRequestRetry.DelayContext, retry: Int): Long {
        return minOf(base.pow(retry).toLong() * 1000L, maxDelayMs)
    }
}
