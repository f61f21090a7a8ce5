/*
 * A value holder for three timeouts set once in the constructor. The class checks no values
 * itself, so the rule that 0 or less keeps the client's timeout lies with the code that reads
 * them.
 */
package games.my.mrgs.internal.api;

/**
 * Per-request timeouts in milliseconds; a value of 0 or less keeps the client's own timeout.
 */
public final class HttpTimeout {
    private final long connectTimeoutMillis;
    private final long readTimeoutMillis;
    private final long requestTimeoutMillis;

    /**
     * Accepts any long, negatives included.
     */
    public HttpTimeout(long connectTimeoutMillis, long readTimeoutMillis, long requestTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.requestTimeoutMillis = requestTimeoutMillis;
    }

    public long getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public long getReadTimeoutMillis() {
        return readTimeoutMillis;
    }

    public long getRequestTimeoutMillis() {
        return requestTimeoutMillis;
    }
}
