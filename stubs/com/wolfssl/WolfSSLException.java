// Stand-in for com.wolfssl.WolfSSLException of wolfSSL JNI (wolfssljni; not on Maven Central).
package com.wolfssl;

public class WolfSSLException extends Exception {
    public WolfSSLException(String reason) {
        super(reason);
    }
}
