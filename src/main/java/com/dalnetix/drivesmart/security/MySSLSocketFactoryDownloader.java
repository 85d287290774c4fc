/*
 * Adapts a TLS context, built from the given trust store through MySSLSocketFactory.newSslContext,
 * to the javax SSLSocketFactory that HttpsURLConnection expects. The constructor builds the
 * context once. Every override then forwards its call unchanged to that context's factory, so each
 * socket checks server certificates with the same trust manager.
 */
package com.dalnetix.drivesmart.security;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory for HttpsURLConnection (the image downloads) over the same trust set-up as
 * {@link MySSLSocketFactory}.
 */
public class MySSLSocketFactoryDownloader extends SSLSocketFactory {

	/**
	 * Created once in the constructor and used by every socket this wrapper makes.
	 */
	private final SSLSocketFactory factory;

	public MySSLSocketFactoryDownloader(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
		// A bad trust store fails here with the exceptions of newSslContext, before any socket is
		// made.
		factory = MySSLSocketFactory.newSslContext(truststore).getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	/**
	 * Returns an unconnected socket that the caller connects itself.
	 */
	@Override
	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Adds TLS on top of a socket that is already connected; autoClose decides whether closing
		// the TLS socket also closes the one below.
		return factory.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
