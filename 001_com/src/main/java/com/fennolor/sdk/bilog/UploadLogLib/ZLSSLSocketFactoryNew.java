/*
 * Wraps another SSLSocketFactory and limits the enabled protocols of every socket it creates to a
 * list chosen once from the Android API level. Each createSocket overload passes its arguments to
 * the wrapped factory, casts the result to SSLSocket and calls setEnabledProtocols before
 * returning it. Cipher suite queries are passed straight through.
 */
package com.fennolor.sdk.bilog.UploadLogLib;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class ZLSSLSocketFactoryNew extends SSLSocketFactory {

    /**
     * The wrapped factory; every socket and cipher suite list comes from it.
     */
    SSLSocketFactory sslSocketFactory;
    private static String[] protocol_array;
    static 
    {
        // API 16 (JELLY_BEAN) and later, including 26 (O) and later, get TLSv1 through TLSv1.2;
        // older versions get TLSv1 only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            protocol_array = new String[] {"TLSv1","TLSv1.1","TLSv1.2"};
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            protocol_array = new String[] {"TLSv1","TLSv1.1","TLSv1.2"};
        }else {
                protocol_array = new String[] {"TLSv1"};
            }
        }
    }
    
    public ZLSSLSocketFactoryNew(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }
    
    @Override
    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException {
        // The delegate's socket must be an SSLSocket or the cast throws ClassCastException, and
        // setEnabledProtocols throws IllegalArgumentException for any listed protocol the socket
        // does not support.
        SSLSocket socket = (SSLSocket) sslSocketFactory.createSocket(host, port);
        socket.setEnabledProtocols(protocol_array);
        return socket;
    }
    
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
            int localPort) throws IOException, UnknownHostException {
        SSLSocket socket=(SSLSocket)sslSocketFactory.createSocket(host, port, localHost, localPort);
        socket.setEnabledProtocols(protocol_array);
        return socket;
    }
    
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        SSLSocket socket= (SSLSocket) sslSocketFactory.createSocket(host, port);
        socket.setEnabledProtocols(protocol_array);
        return socket;
    }
    
    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException {
        SSLSocket socket= (SSLSocket) sslSocketFactory.createSocket(address, port, localAddress, localPort);
        socket.setEnabledProtocols(protocol_array);
        return socket;
    }

    /**
     * Layers TLS over the existing socket s; autoClose decides whether closing the SSL socket also
     * closes s.
     */
    @Override
    public SSLSocket createSocket(Socket s, String host, int port,
            boolean autoClose) throws IOException {
        SSLSocket socket= (SSLSocket) sslSocketFactory.createSocket(s, host, port, autoClose);
        socket.setEnabledProtocols(protocol_array);
        return socket;
    }
    
    /**
     * Cipher suites are not filtered here; only protocols are.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return sslSocketFactory.getDefaultCipherSuites();
    }
    
    
    @Override
    public String[] getSupportedCipherSuites() {
        return sslSocketFactory.getSupportedCipherSuites();
    }
    

}
