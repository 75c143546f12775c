/*
 * Creates client TLS sockets for Apache Commons HttpClient from an optional key store and trust
 * store, and turns on HTTPS host name checking on each socket it returns. The constructor builds
 * one JSSE socket factory up front. Every createSocket overload delegates to that factory and then
 * passes the socket through verifyHost, so host checking applies on all three paths.
 */
package com.gallatix.commons.ssl.httpclient;

import com.gallatix.commons.annotation.CoberturaIgnore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class LocalSecureSocketFactory implements ProtocolSocketFactory
{
    private final SSLSocketFactory socketFactory;

    public LocalSecureSocketFactory(KeyStore keystore, String keystorePassword, KeyStore truststore) throws GeneralSecurityException
    {
        this.socketFactory = createSocketFactory(keystore, keystorePassword, truststore);
    }

    /**
     * A null key store or trust store leaves its manager array null, and SSLContext.init then uses
     * the JSSE default managers for that side. The null random source likewise selects the default
     * SecureRandom.
     */
    private SSLSocketFactory createSocketFactory(KeyStore keystore, String keystorePassword, KeyStore truststore) throws GeneralSecurityException
    {
        KeyManager[] keymanagers = null;
        TrustManager[] trustmanagers = null;
        if (keystore != null)
        {
            keymanagers = SSLHelper.getInstance().createKeyManagers(keystore, keystorePassword);
        }
        if (truststore != null)
        {
            trustmanagers = SSLHelper.getInstance().createTrustManagers(truststore);
        }
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        sslcontext.init(keymanagers, trustmanagers, null);
        return sslcontext.getSocketFactory();
    }

    @CoberturaIgnore
    public Socket createSocket(final String host, final int port, final InetAddress clientHost, final int clientPort) throws IOException, UnknownHostException,
            UnsupportedOperationException
    {
        return verifyHost(socketFactory.createSocket(host, port, clientHost, clientPort));
    }

    @CoberturaIgnore
    public Socket createSocket(final String host, final int port) throws IOException, UnknownHostException, UnsupportedOperationException
    {
        return verifyHost(socketFactory.createSocket(host, port));
    }

    @CoberturaIgnore
    public Socket createSocket(final String host, final int port, final InetAddress localAddress, final int localPort,
        final HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException, UnsupportedOperationException
    {
        // Missing params count as a zero timeout. Zero sends the call straight to the TLS factory,
        // which connects with no time limit.
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if (timeout == 0)
        {
            return verifyHost(socketFactory.createSocket(host, port, localAddress, localPort));
        }
        // For a positive timeout a plain socket is bound and connected first so that the limit
        // applies, and only then layered with TLS. The true flag makes closing the TLS socket
        // close this plain one too.
        Socket socket = new Socket();
        try
        {
            socket.bind(new InetSocketAddress(localAddress, localPort));
            socket.connect(new InetSocketAddress(host, port), timeout);
        }
        catch (IOException e)
        {
            // Closing on failure releases the bound local port before the exception propagates.
            socket.close();
            throw e;
        }
        return verifyHost(socketFactory.createSocket(socket, host, port, true));
    }

    private static Socket verifyHost(Socket socket)
    {
        // The cast holds because every socket passed here comes from the SSLSocketFactory. Setting
        // the algorithm to HTTPS makes the handshake check the server certificate against the host
        // name. The parameters are copied out, changed and set back, because changing the returned
        // copy alone does not affect the socket.
        SSLSocket sslSocket = (SSLSocket) socket;
        SSLParameters sslParams = sslSocket.getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        sslSocket.setSSLParameters(sslParams);
        return socket;
    }
}
