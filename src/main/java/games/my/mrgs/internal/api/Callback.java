package games.my.mrgs.internal.api;

import java.io.IOException;

public interface Callback {
    /**
     * Called with any HTTP status, not only with 2xx.
     */
    void onResponse(Call call, HttpResponse response) throws IOException;

    /**
     * Called when the request could not be sent or no response was read.
     */
    void onFailure(Call call, IOException e);
}
