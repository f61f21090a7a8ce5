package games.my.mrgs.internal.identifier

import android.os.Message

/**
 * The outcome of one [ApiCall]: the service's reply, or the error that ended the call.
 */
internal interface ApiCallback {

    fun onSuccess(call: ApiCall, response: Message)

    fun onFailure(call: ApiCall, error: Exception)
}
