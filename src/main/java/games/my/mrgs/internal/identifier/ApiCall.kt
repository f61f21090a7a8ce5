/*
 * Runs one request and reply with a bound service over Messenger. enqueue binds,
 * onServiceConnected sends the message with this handler as replyTo, and the reply reaches
 * handleMessage on the main looper. Every outcome goes to the single stored callback and is
 * followed by disconnect: a reply, a failed send, or a disconnected, dead or null binding. An
 * exception thrown while binding is also reported this way, but a plain false from bindService is
 * only reported.
 */
package games.my.mrgs.internal.identifier

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import java.util.concurrent.atomic.AtomicBoolean

internal class ApiCall(private val client: MRGSOpenUdidClient,
                       private val service: Intent,
                       private val message: Message) : Handler(Looper.getMainLooper()), ServiceConnection {

    private val sender = Messenger(this)
    private var callback: ApiCallback? = null
    /**
     * Set when a connection is made and cleared atomically in disconnect, so a failure path and a
     * reply path that overlap unbind at most once, and never before connecting.
     */
    private val isConnected = AtomicBoolean(false)

    fun enqueue(callback: ApiCallback) {
        this.callback = callback
        try {
            // A false return means no connection callback will follow, so the failure is reported
            // here instead of waiting.
            if (!client.application.bindService(service, this, Context.BIND_AUTO_CREATE)) {
                callback.onFailure(this, IllegalStateException("Unable to bind service"))
            }
        } catch (e: Exception) {
            callback.onFailure(this, e)
            disconnect()
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        isConnected.set(true)
        // The same Message object may be passed to several calls, so replyTo is set just before
        // sending to route the answer to this handler.
        message.replyTo = sender
        val receiver = Messenger(service)
        try {
            receiver.send(message)
        } catch (e: RemoteException) {
            callback?.onFailure(this, e)
            disconnect()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        callback?.onFailure(this, IllegalStateException("Service disconnected"))
        disconnect()
    }

    override fun onBindingDied(name: ComponentName?) {
        callback?.onFailure(this, IllegalStateException("Service binding died"))
        disconnect()
    }

    override fun onNullBinding(name: ComponentName?) {
        callback?.onFailure(this, IllegalStateException("Service returned null binding"))
        disconnect()
    }

    override fun handleMessage(response: Message) {
        try {
            callback?.onSuccess(this, response)
        } finally {
            disconnect()
        }
    }

    private fun disconnect() {
        if (isConnected.getAndSet(false)) {
            client.application.unbindService(this)
        }
    }
}
