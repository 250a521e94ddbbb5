// Stand-in for com.wolfssl.WolfSSL of wolfSSL JNI (wolfssljni; not on Maven Central, needs libwolfssljni.so).
// TLS is done by the JDK's SSLSocket under wolfssljni's public names.
package com.wolfssl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WolfSSL {
    public static final int SSL_SUCCESS = 1;
    public static final int SSL_FAILURE = 0;
    public static final int SSL_FATAL_ERROR = -1;
    public static final int SSL_VERIFY_NONE = 0;
    public static final int SSL_VERIFY_PEER = 1;
    public static final int SSL_ERROR_NONE = 0;

    /** The one method this stand-in has; its value stands for TLS 1.2 (0x0303) on the client side. */
    static final long TLS_V1_2_CLIENT_METHOD = 0x0303;

    /** Texts of the errors handed out by WolfSSLSession.getError, by number. */
    static final Map<Long, String> errorStrings = new ConcurrentHashMap<>();
    static volatile boolean debug;

    public static int debuggingON() {
        debug = true;
        return SSL_SUCCESS;
    }

    public static long TLSv1_2_ClientMethod() {
        // A fixed value, not a native method pointer as in wolfSSL.
        return TLS_V1_2_CLIENT_METHOD;
    }

    public static String getErrorString(long errNumber) {
        if (errNumber == SSL_ERROR_NONE) {
            return "no error";
        }
        String text = errorStrings.get(errNumber);
        return text != null ? text : "unknown error number " + errNumber;
    }
}
