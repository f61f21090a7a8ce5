package games.my.mrgs.internal.api;

import java.io.IOException;

/**
 * A request bound to a client, run either on the calling thread or on the client's dispatcher.
 */
public interface Call {
    HttpRequest request();

    HttpResponse execute() throws IOException;

    void enqueue(Callback responseCallback);

    interface Factory {
        Call newCall(HttpRequest request);
    }
}
