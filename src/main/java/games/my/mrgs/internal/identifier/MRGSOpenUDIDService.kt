/*
 * Answers Messenger requests from bound clients on the main thread, routing each one by its what
 * code. An open-UDID request gets a Bundle with the stored identifier under "udid". Any other
 * request gets an empty reply carrying the same what. A request without replyTo gets no answer.
 */
package games.my.mrgs.internal.identifier

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

class MRGSOpenUDIDService : Service() {

    private val messenger = Messenger(IncomingHandler(this))

    class IncomingHandler(
        private val service: MRGSOpenUDIDService
    ) : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MRGSOpenUdidClient.WHAT_OPEN_UDID -> service.handleOpenUdidRequest(msg)
                else -> service.handeUnknownRequest(msg)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder = messenger.binder

    private fun handleOpenUdidRequest(msg: Message) {
        try {
            val storage = OpenUDIDStorage()
            val udid = storage.getOpenUDID()
            // Echoing the request's what lets the client match the reply, and "udid" is the key
            // the client reads.
            val message = Message.obtain(null, msg.what)
            val data = Bundle()
            data.putString("udid", udid)
            message.data = data
            msg.replyTo?.send(message)
        } catch (e: RemoteException) {
            // the requester is gone, there is nobody to reply to
        }
    }

    private fun handeUnknownRequest(msg: Message) {
        try {
            val message = Message.obtain(null, msg.what)
            msg.replyTo?.send(message)
        } catch (e: RemoteException) {
            // the requester is gone, there is nobody to reply to
        }
    }
}
