package games.my.mrgs.internal.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The REST client's chain with RetryRequestInterceptor, as TransferManager builds it, against a
 * server on 127.0.0.1 that answers the queued status codes in turn (the last one repeats) and
 * keeps each request's headers.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientRetryTest {
    private ServerSocket server;
    /**
     * Synchronized because the server thread and the test thread both touch these lists.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port, and the socket is bound to loopback only.
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            // Runs until stopServer closes the socket; accept then throws, which is ignored, and
            // the loop condition ends the thread.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    Map<String, String> headers = new HashMap<>();
                    // Reads header lines up to the blank line; the request body is never read.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        int colon = line.indexOf(':');
                        // Names are lower-cased so lookups do not depend on the client's header
                        // casing.
                        if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
                    }
                    // Pops a code while more than one is queued, so the last one repeats: [503,
                    // 200] answers 503, then 200 from then on.
                    int code = codes.size() > 1 ? codes.remove(0) : codes.get(0);
                    received.add(headers);
                    OutputStream out = socket.getOutputStream();
                    // Each reply has the fixed body "ok" and closes the connection, so every
                    // request opens a new socket.
                    out.write(("HTTP/1.1 " + code + " Status\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException ignored) {
                }
            }
        });
        // As a daemon thread it cannot keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    private HttpResponse get(Interceptor... interceptors) throws IOException {
        RestClient.Builder builder = new RestClient.Builder();
        // Interceptors are added in argument order; with none, the bare client is used.
        for (Interceptor interceptor : interceptors) builder.addInterceptor(interceptor);
        HttpRequest request = new HttpRequest.Builder().url("http://127.0.0.1:" + server.getLocalPort() + "/v1/1/config/").build();
        return builder.build().newCall(request).execute();
    }

    @Test
    public void serverErrorIsResentWithNewIdLinkedToThePrevious() throws IOException {
        codes.addAll(List.of(503, 200));
        HttpResponse response = get(new RetryRequestInterceptor());

        assertEquals(200, response.code());
        assertEquals(2, received.size());
        // Headers are looked up lower-cased, as the server stored them.
        String firstId = received.get(0).get("mrgs-request-unique-id");
        assertEquals(firstId, received.get(1).get("mrgs-previous-request-identifier"));
        // The resent request must carry a fresh unique id, not the first one.
        assertTrue(!firstId.equals(received.get(1).get("mrgs-request-unique-id")));
        // The fail reason names the status code of the earlier attempt.
        assertTrue(received.get(1).get("mrgs-previous-request-fail-reason").startsWith("code: 503"));
    }

    @Test
    public void notFoundIsNotResent() throws IOException {
        codes.add(404);
        assertEquals(404, get(new RetryRequestInterceptor()).code());
        // A 404 is not sent again, so the server sees exactly one request.
        assertEquals(1, received.size());
    }

    @Test
    public void anySuccessCodeKeepsItsBody() throws IOException {
        codes.add(201);
        // A 2xx code other than 200 still returns the body.
        assertEquals("ok", get().body());
    }
}
