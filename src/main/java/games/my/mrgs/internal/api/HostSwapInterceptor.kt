/*
 * Runs in the HTTP interceptor chain and points each request at the host the provider currently
 * holds, keeping API hosts on the API host and other hosts on the general host. Requests already
 * on either current host, or sent while the provider is disabled, pass through unchanged. Whenever
 * proceeding throws an IOException, the provider receives the URL and error before the exception
 * is rethrown.
 */
package games.my.mrgs.internal.api

import android.net.Uri
import games.my.mrgs.MRGSLog
import java.io.IOException

/**
 * Rewrites the request host to the provider's current host or current API host.
 */
internal class HostSwapInterceptor(
    val provider: HostProvider = HostProvider.instance
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): HttpResponse {
        if (chain == null) {
            throw NullPointerException("Chain is null")
        }
        val request = chain.request()
        if (!provider.isEnabled) {
            return chain.proceed(chain.request())
        }

        val runningHost = request.url.host
        val currentHost = provider.currentHost
        val currentApiHost = provider.currentApiHost
        if (runningHost == currentHost || runningHost == currentApiHost) {
            return proceed(chain, request)
        }

        // Example: a request to a host that ApiUtils recognises as an API host is rewritten to
        // currentApiHost, keeping scheme, path and query. If rebuilding the URL fails, the
        // original request is sent instead.
        val nextHost = if (ApiUtils.isApiHost(runningHost)) currentApiHost else currentHost
        val nextUrl = try {
            Uri.parse(request.url().toString())
                .buildUpon()
                .authority(nextHost)
                .build()
                .toString()
        } catch (e: Exception) {
            MRGSLog.error("HostSwap couldn't change host $runningHost to $nextHost")
            return proceed(chain, request)
        }
        val nextRequest: HttpRequest = request.newBuilder().url(nextUrl).build()
        return proceed(chain, nextRequest)
    }

    @Throws(IOException::class)
    private fun proceed(chain: Interceptor.Chain, request: HttpRequest): HttpResponse {
        var wasProceed = false
        return try {
            val response = chain.proceed(request)
            wasProceed = true
            response
        } catch (e: IOException) {
            if (!wasProceed) {
                provider.onHandle(request.url.toString(), e)
            }
            throw e
        }
    }

}
