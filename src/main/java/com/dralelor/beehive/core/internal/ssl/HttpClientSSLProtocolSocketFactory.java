package com.dralelor.beehive.core.internal.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

/**
 * The https socket factory of the commons http client on this server: SSL sockets of the JVM's
 * default SSL context whose server certificate must also match the host name connected to
 * (endpoint identification), which the client's stock factory does not check.
 */
public class HttpClientSSLProtocolSocketFactory extends SSLProtocolSocketFactory
{
    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
    {
        return verifyHost(super.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
            throws IOException, ConnectTimeoutException
    {
        return verifyHost(super.createSocket(host, port, localAddress, localPort, params));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException
    {
        return verifyHost(super.createSocket(host, port));
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        // A socket layered over an existing connection, such as a proxy tunnel, gets the host
        // check too.
        return verifyHost(super.createSocket(socket, host, port, autoClose));
    }

    /**
     * Turns on the HTTPS host name check of the socket's handshake.
     */
    private static Socket verifyHost(Socket socket)
    {
        // Sockets that are not SSL sockets are returned unchanged.
        if (socket instanceof SSLSocket)
        {
            SSLSocket ssl = (SSLSocket) socket;
            SSLParameters params = ssl.getSSLParameters();
            // With "HTTPS", JSSE checks the server certificate against the host name during the
            // handshake. A mismatch makes the handshake fail.
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
        }
        return socket;
    }

    @Override
    public boolean equals(Object obj)
    {
        // All instances of exactly this class are equal, and subclasses are not. hashCode follows
        // the same rule.
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode()
    {
        return getClass().hashCode();
    }
}
