/*
 * Share callback that forwards only the first result to onResult and ignores every later call.
 */
package games.my.mrgs.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ShareResultCallback implements BiConsumer<MRGSShareResult, MRGSError> {

    private final AtomicBoolean isAlreadyCalled = new AtomicBoolean(false);

    @Override
    public final void accept(MRGSShareResult mrgsShareResult, MRGSError mrgsError) {
        // getAndSet flips the flag atomically, so even two threads calling at once let exactly one
        // through.
        if (!isAlreadyCalled.getAndSet(true)) {
            onResult(mrgsShareResult, mrgsError);
        }
    }

    public abstract void onResult(@Nullable MRGSShareResult mrgsShareResult, @Nullable MRGSError mrgsError);
}
