/*
 * Wraps the callback-based TransferManager.requestAsync in a suspend function that returns the
 * HttpResponse or throws.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.internal.TransferManager
import games.my.mrgs.internal.api.Call
import games.my.mrgs.internal.api.Callback
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.HttpResponse
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

@Throws(IOException::class)
internal suspend fun makeHttpRequest(request: HttpRequest) = suspendCoroutine<HttpResponse> { continuation ->
    TransferManager.requestAsync(request, object : Callback {
        override fun onResponse(call: Call, response: HttpResponse) {
            continuation.resume(response)
        }

        // A transport failure is rethrown as the IOException in the suspended caller, while every
        // onResponse resumes normally, whatever the response holds.
        override fun onFailure(call: Call, e: IOException) {
            continuation.resumeWithException(e)
        }
    })
}
