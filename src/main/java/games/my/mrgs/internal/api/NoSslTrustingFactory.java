/*
 * A lazily created singleton SSLSocketFactory wrapping whatever factory HttpsURLConnection held as
 * its default when provide() first ran. Every override passes its arguments straight to that
 * delegate and returns its result.
 */
package games.my.mrgs.internal.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The SSL socket factory that the library's clients set on their https connections. It hands
 * every call to the platform's default factory, so certificates are checked against the
 * platform's normal trust store.
 */
public final class NoSslTrustingFactory extends SSLSocketFactory {
    /**
     * Declared volatile so the double-checked locking in provide() publishes a fully constructed
     * instance to other threads.
     */
    private static volatile NoSslTrustingFactory instance;

    private final SSLSocketFactory delegate;

    private NoSslTrustingFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    public static NoSslTrustingFactory provide() {
        // Read into a local so the fast path touches the volatile field only once.
        NoSslTrustingFactory result = instance;
        if (result == null) {
            synchronized (NoSslTrustingFactory.class) {
                // Read again under the lock, because another thread may have created the instance
                // between the first check and entering the block.
                result = instance;
                if (result == null) {
                    // The default factory is captured here, so a later
                    // HttpsURLConnection.setDefaultSSLSocketFactory does not change what this
                    // instance delegates to.
                    instance = result = new NoSslTrustingFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                }
            }
        }
        return result;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already open socket; autoClose decides whether closing the TLS socket
        // also closes the underlying one.
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
