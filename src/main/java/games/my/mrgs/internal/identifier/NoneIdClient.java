/*
 * Null-object IdClient for when ids must not be collected. It reports itself as unavailable and
 * without an id, and its info gives a null id with limited ad tracking. None of its methods
 * actually throw, although getInfo declares exceptions.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NoneIdClient implements IdClient {

    @NonNull
    private final Info NONE = new Info() {
        @Nullable
        @Override
        public String getId() {
            return null;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            // Always true, so this info always reads as tracking limited.
            return true;
        }
    };

    @Override
    public boolean isAvailable(Context context) {
        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public boolean hasId() {
        return false;
    }

    @NonNull
    @Override
    public Info getInfo(Context context) throws Exception, NoClassDefFoundError {
        return NONE;
    }
}
