package games.my.mrgs.internal

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The current user id as a flow; a new collector gets the latest id (null after logout).
 */
class MRGSUsersKt {

    private val _onUserChangedEvent = MutableSharedFlow<String?>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val onUserChangedEvent: SharedFlow<String?> = _onUserChangedEvent.asSharedFlow()

    fun notifyUserChanged(userId: String?) {
        _onUserChangedEvent.tryEmit(userId)
    }
}
