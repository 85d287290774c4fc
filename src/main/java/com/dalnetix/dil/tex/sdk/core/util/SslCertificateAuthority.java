package com.dalnetix.dil.tex.sdk.core.util;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the HTTPS connections of the process trust a bundled certificate authority, the one of the
 * TEX servers, besides the authorities the system already trusts.
 */
public class SslCertificateAuthority {

	private static final Logger mLogger = LoggerFactory.getLogger(SslCertificateAuthority.class);

	/**
	 * Reads an X.509 certificate from the stream, closes it and installs a default socket factory
	 * for HttpsURLConnection that trusts it too. A certificate that cannot be read is only logged.
	 */
	public static synchronized void setCustomCertificateAuthority(InputStream certificate) {
		try {
			X509Certificate authority;
			try {
				authority = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certificate);
			} finally {
				certificate.close();
			}

			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			keyStore.load(null, null);
			keyStore.setCertificateEntry("tex", authority);

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] {
					new CompositeTrustManager(trustManagerFor(keyStore), trustManagerFor(null))
				}, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

			mLogger.debug("Custom certificate authority installed: {}", authority.getSubjectX500Principal());
		} catch (Exception e) {
			mLogger.error("Unable to install the custom certificate authority", e);
		}
	}

	/**
	 * The X509TrustManager of the given key store, or of the system authorities for null.
	 */
	private static X509TrustManager trustManagerFor(KeyStore keyStore) throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		for (TrustManager trustManager : factory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				return (X509TrustManager) trustManager;
			}
		}
		throw new IllegalStateException("No X509TrustManager");
	}

	/**
	 * Trusts a server chain that either the bundled authority or the system authorities trust.
	 */
	private static class CompositeTrustManager implements X509TrustManager {

		private final X509TrustManager mCustom;
		private final X509TrustManager mSystem;

		CompositeTrustManager(X509TrustManager custom, X509TrustManager system) {
			mCustom = custom;
			mSystem = system;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			mSystem.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				mCustom.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				mSystem.checkServerTrusted(chain, authType);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			X509Certificate[] custom = mCustom.getAcceptedIssuers();
			X509Certificate[] system = mSystem.getAcceptedIssuers();
			X509Certificate[] all = new X509Certificate[custom.length + system.length];
			System.arraycopy(custom, 0, all, 0, custom.length);
			System.arraycopy(system, 0, all, custom.length, system.length);
			return all;
		}
	}
}
