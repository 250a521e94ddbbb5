// Stand-in for com.wolfssl.WolfSSLContext of wolfSSL JNI (wolfssljni; not on Maven Central, needs libwolfssljni.so).
// TLS is done by the JDK's SSLContext.
package com.wolfssl;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/** Settings shared by the sessions made from it: the TLS version and whether the server is checked. */
public class WolfSSLContext {
    private int verifyMode = WolfSSL.SSL_VERIFY_PEER;

    public WolfSSLContext(long method) throws WolfSSLException {
        if (method != WolfSSL.TLS_V1_2_CLIENT_METHOD) {
            throw new WolfSSLException("unsupported method " + method);
        }
    }

    /** SSL_VERIFY_NONE accepts any server certificate; otherwise the platform's trusted CAs decide. */
    public synchronized void setVerify(int mode, WolfSSLVerifyCallback callback) {
        // Callback ignored; wolfSSL calls it on verification.
        verifyMode = mode;
    }

    synchronized SSLSocketFactory socketFactory() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        TrustManager[] trust = null;
        if (verifyMode == WolfSSL.SSL_VERIFY_NONE) {
            trust = new TrustManager[] {new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
        }
        // JDK's default CAs; wolfSSL trusts only CAs loaded into it.
        context.init(null, trust, null);
        return context.getSocketFactory();
    }
}
