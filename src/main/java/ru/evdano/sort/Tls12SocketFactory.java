/*
 * Wraps another SSLSocketFactory so that each SSLSocket it creates has only TLSv1.1 and TLSv1.2
 * enabled. Every createSocket overload forwards to the delegate and passes the result through
 * patch, while cipher-suite queries go straight to the delegate.
 */
package ru.evdano.sort;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * This replaces the delegate's enabled protocol list entirely, so any version outside these
     * two is turned off.
     */
    private static final String[] TLS_V1X_ONLY = {"TLSv1.1", "TLSv1.2"};

    private final SSLSocketFactory delegate;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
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
        // Layered variant over an existing socket s; host, port and autoClose are passed through
        // unchanged.
        return patch(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return patch(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return patch(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Apply restricted TLS protocols to sockets that support them.
     * @param socket a TLS socket instance
     * @return the same socket
     */
    private Socket patch(Socket socket) {
        // SSLSocket.setEnabledProtocols throws IllegalArgumentException if the socket does not
        // support a listed protocol; sockets of other types are returned untouched.
        if (socket instanceof SSLSocket) {
            ((SSLSocket)socket).setEnabledProtocols(TLS_V1X_ONLY);
        }
        return socket;
    }

}
