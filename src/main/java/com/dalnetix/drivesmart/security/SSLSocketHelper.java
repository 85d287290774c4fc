/*
 * Builds TLS trust configuration from a certificate bundled in the app assets. The two factory
 * methods read that certificate, place it as the only entry in a new in-memory trust store and
 * pass the store to a socket factory class: one for the Apache HTTP API, one for javax.net.ssl.
 * initSslSocket turns a trust store into an SSLContext whose trust manager logs each check and
 * delegates it to the platform's default manager. GetProtocolList and GetCipherList supply fixed
 * lists. Failures in certificate loading or validation surface as AssertionError.
 */
package com.dalnetix.drivesmart.security;

import android.util.Log;

import com.dalnetix.drivesmart.Application;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketHelper {
    private static final String TAG = "SSLSocketHelper";

    /* Initialises the SSL context with a trust manager that delegates to the
     * default trust manager built from the given trust store */
    public static void initSslSocket(final KeyStore truststore, SSLContext ssl_context)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        TrustManagerFactory tmf = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());

        // Initialising with the given store makes its certificates the trust anchors; a null store
        // would fall back to the system defaults.
        tmf.init(truststore);

        TrustManager[] trustManagers = tmf.getTrustManagers();
        // Assumes the first returned manager is an X509TrustManager; any other type fails this
        // cast with ClassCastException.
        final X509TrustManager origTrustmanager = (X509TrustManager) trustManagers[0];

        TrustManager[] wrappedTrustManagers = new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
                try {
                    Log.d(getClass().getSimpleName(), ": Validating Client trusted!!");
                    origTrustmanager.checkClientTrusted(certs, authType);
                } catch (CertificateException e) {
                    e.printStackTrace();
                    // A rejection is rethrown as AssertionError, which is an Error rather than a
                    // CertificateException, so callers see it only by catching Error or Throwable.
                    throw new AssertionError(e);
                }
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) {
                try {
                    Log.d(getClass().getSimpleName(), ": Validating Server trusted!!");
                    origTrustmanager.checkServerTrusted(certs, authType);
                } catch (CertificateExpiredException cee_ex) {
                    Log.d(getClass().getSimpleName(), ": Certificate expired!!");
                    cee_ex.printStackTrace();
                    throw new AssertionError(cee_ex);
                } catch (CertificateException ce_ex) {
                    Log.d(getClass().getSimpleName(), ": Maybe certificate bypassed?");
                    ce_ex.printStackTrace();
                    throw new AssertionError(ce_ex);
                } catch (Exception ex) {
                    Log.d(getClass().getSimpleName(), ": Unknown exception!!");
                    ex.printStackTrace();
                    throw new AssertionError(ex);
                }
            }

            public X509Certificate[] getAcceptedIssuers() {
                Log.d(getClass().getSimpleName(), ": Validating AcceptedIssuers!!");
                return origTrustmanager.getAcceptedIssuers();
            }
        } };

        // Null key managers and a null random source let the context fall back to the installed
        // providers' defaults for those parts.
        ssl_context.init(null, wrappedTrustManagers, null);
    }





    public static SSLSocketFactory newSslSocketFactory() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            KeyStore.getInstance(KeyStore.getDefaultType());

            // A missing asset throws IOException, which the outer catch turns into AssertionError;
            // once opened, the stream is closed in the finally even when parsing fails.
            InputStream in = Application.getContext().getResources().getAssets().open("certificate2018.cer");

            Certificate ca;
            try {
                ca = cf.generateCertificate(in);
                Log.d("SSLSocketHelper","ca="+((X509Certificate) ca).getSubjectDN());
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                in.close();
            }

            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store; without it setCertificateEntry throws
            // KeyStoreException.
            trustStore.load(null, null);
            // The bundled certificate becomes the store's only entry, under the alias "ca".
            trustStore.setCertificateEntry("ca", ca);

            SSLSocketFactory sf = new MySSLSocketFactory(trustStore);

            return sf;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same steps as newSslSocketFactory, but returns a javax.net.ssl factory instead of the Apache
     * one.
     */
    public static javax.net.ssl.SSLSocketFactory newSslSocketFactoryImagesDownloader() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            KeyStore.getInstance(KeyStore.getDefaultType());

            InputStream in = Application.getContext().getResources().getAssets().open("certificate2018.cer");

            Certificate ca;
            try {
                ca = cf.generateCertificate(in);
                Log.d("SSLSocketHelper","ca="+((X509Certificate) ca).getSubjectDN());
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                in.close();
            }

            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            trustStore.setCertificateEntry("ca", ca);

            javax.net.ssl.SSLSocketFactory sf = new MySSLSocketFactoryDownloader(trustStore);

            return sf;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }


    public static String[] GetProtocolList() {
        // A new array is built on each call, so a caller may modify the result without affecting
        // later calls.
        String[] preferredProtocols = {
                "TLSv1"
        };

        return preferredProtocols;
    }

    public static String[] GetCipherList() {
        // As with GetProtocolList, each call returns a fresh array.
        String[] preferredCiphers = {
                "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA",
                "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA",
                "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA",
                "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA",
                "TLS_RSA_WITH_AES_128_CBC_SHA",
                "TLS_RSA_WITH_AES_256_CBC_SHA",
                "SSL_RSA_WITH_3DES_EDE_CBC_SHA"
        };

        return preferredCiphers;
    }
}
