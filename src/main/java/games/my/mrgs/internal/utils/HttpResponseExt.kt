/*
 * Turns an HttpResponse into an error text, a server timestamp in milliseconds or a request
 * duration.
 */
package games.my.mrgs.internal.utils

import games.my.mrgs.internal.api.HttpResponse
import org.json.JSONObject

fun HttpResponse.getErrorMessage(): String {
    val body = body()
    val message = message()
    return when {
        // Order of preference: the JSON "error" field, then message(), then code plus raw body;
        // unparseable JSON or a missing field goes straight to message().
        !body.isNullOrEmpty() -> {
            try {
                JSONObject(body).getString("error").takeUnless(String?::isNullOrEmpty) ?: message.takeUnless(String?::isNullOrEmpty)
                    ?: "code: ${code()}, message: $body"
            } catch (e: Exception) {
                message.takeUnless(String?::isNullOrEmpty)
                    ?: "code: ${code()}, message: $body"
            }
        }
        !message.isNullOrEmpty() -> message!!
        else -> "code: ${code()}, message: ${if (body.isNullOrEmpty()) "Unknown error." else body}"
    }
}

/**
 * Treats "ts" as seconds and returns milliseconds; a null body or missing field throws.
 */
@Throws(Exception::class)
fun HttpResponse.serverTimeOrException(): Long = JSONObject(body()!!).getLong("ts") * 1000

fun HttpResponse.tookTime(): Long = endTime() - startTime()

fun HttpResponse.tookTimeDirty(): Long {
    val result = endTimeDirty() - startTimeDirty()
    // Zero or negative spans are reported as -1.
    return if (result > 0) {
        result
    } else {
        -1L
    }
}
