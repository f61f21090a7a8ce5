package games.my.mrgs.internal.identifier;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;

/**
 * A source of a device id (advertising or vendor id).
 */
public interface IdClient {

    /**
     * Ids a source hands back when it has none to give, for example the zeroed advertising id of
     * a user who limited ad tracking. Callers treat them like a missing id.
     */
    Collection<String> INVALID_IDS = Collections.singletonList("00000000-0000-0000-0000-000000000000");

    boolean isAvailable(Context context);

    /**
     * @return the id fetched by the last successful getInfo, or null.
     */
    String getId();

    boolean hasId();

    Info getInfo(Context context) throws Exception;

    interface Info {

        String getId();

        boolean isLimitAdTrackingEnabled();
    }
}
