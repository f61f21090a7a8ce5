/*
 * Kotlin helpers over the REST client: a builder-block factory for requests, and suspending calls
 * that enqueue the request and resume the coroutine with its response or its IOException.
 */
package games.my.mrgs.internal.api

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal fun HttpRequest(block: HttpRequest.Builder.() -> Unit): HttpRequest {
    val request = HttpRequest.Builder()
    block.invoke(request)
    return request.build()
}

/**
 * Any HTTP response, including error codes, resumes normally; only transport failures throw.
 */
internal suspend fun RestClient.request(request: HttpRequest): HttpResponse = suspendCoroutine { continuation ->
    val call = newCall(request)
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }

        override fun onResponse(call: Call, response: HttpResponse) {
            continuation.resume(response)
        }
    })
}

internal suspend fun RestClient.request(block: HttpRequest.Builder.() -> Unit): HttpResponse {
    return request(HttpRequest(block))
}
