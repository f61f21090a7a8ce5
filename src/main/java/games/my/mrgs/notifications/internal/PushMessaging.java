package games.my.mrgs.notifications.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.optional.Consumer;

/**
 * A push backend: gets ready with the app context, then hands out its token (null when it has
 * none).
 */
public interface PushMessaging {

    void initialize(@NonNull Context context);

    void getToken(@NonNull Consumer<PushTokenInfo> callback);
}
