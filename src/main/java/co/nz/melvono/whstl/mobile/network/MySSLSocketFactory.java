/*
 * Socket factory that forwards every call to a wrapped factory and then turns on TLSv1.1 and
 * TLSv1.2 on each SSL socket it returns, where the socket supports them. Cipher suite lists come
 * from the wrapped factory unchanged. Plain non-SSL sockets are returned as they are.
 */
package co.nz.melvono.whstl.mobile.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps an SSLSocketFactory (the platform default when given null, as OkHttp 2 hands it) and
 * enables TLSv1.1 and TLSv1.2 where the socket supports them (old devices leave them off).
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public MySSLSocketFactory(SSLSocketFactory delegate) {
        // A null argument falls back to the HttpsURLConnection default factory, so delegate is
        // never null.
        this.delegate = delegate != null ? delegate : HttpsURLConnection.getDefaultSSLSocketFactory();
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
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Each createSocket overload delegates with the same arguments and passes the result
        // through enableProtocols.
        return enableProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Protocols already enabled stay enabled and keep their order; only TLSv1.1 and TLSv1.2 are
     * added. Example: enabled {TLSv1} with both supported gives {TLSv1, TLSv1.1, TLSv1.2}.
     */
    private Socket enableProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            // A LinkedHashSet keeps the original order and ignores a protocol that is already
            // enabled.
            Set<String> enabled = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : new String[]{"TLSv1.1", "TLSv1.2"}) {
                // Only protocols the socket reports as supported are added, since enabling an
                // unsupported one would be rejected by setEnabledProtocols.
                if (supported.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
