package com.dalnetix.drivesmart.security;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

/**
 * HttpClient socket factory that trusts the certificates of the given trust store, through the
 * trust manager of {@link SSLSocketHelper#initSslSocket(KeyStore, SSLContext)}.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	public MySSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
		super(newSslContext(truststore));
	}

	/**
	 * @return a TLS context whose trust manager checks against the trust store
	 */
	static SSLContext newSslContext(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException {
		SSLContext sslContext = SSLContext.getInstance("TLS");
		SSLSocketHelper.initSslSocket(truststore, sslContext);
		return sslContext;
	}
}
