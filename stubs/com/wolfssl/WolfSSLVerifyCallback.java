// Stand-in for com.wolfssl.WolfSSLVerifyCallback of wolfSSL JNI (wolfssljni; not on Maven Central).
package com.wolfssl;

/** The peer-check hook of WolfSSLContext.setVerify; the app passes none, and this stand-in calls none. */
public interface WolfSSLVerifyCallback {
}
