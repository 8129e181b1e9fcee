/*
 * Swaps HttpsURLConnection's default socket factory for one whose trust manager rejects every
 * server certificate, and close() restores the factory saved at construction. Used in
 * try-with-resources, the default is put back even when the test fails.
 */
package com.pritetec;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** While open, every HTTPS request fails its handshake, as a broken transport makes it fail. */
public final class Untrusted implements AutoCloseable {
    /**
     * Captured when the object is built, so close() restores whatever default was in place then.
     */
    private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();

    public Untrusted() throws GeneralSecurityException {
        SSLContext untrusting = SSLContext.getInstance("TLS");
        untrusting.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) {}
            public void checkServerTrusted(X509Certificate[] c, String a) throws CertificateException {
                throw new CertificateException("untrusted");
            }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        // Only connections created after this call use the new default.
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusting.getSocketFactory());
    }

    @Override
    public void close() {
        HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    }
}
