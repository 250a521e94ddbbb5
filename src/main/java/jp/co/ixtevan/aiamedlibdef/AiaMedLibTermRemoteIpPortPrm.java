/*
 * Bundles an event code, the terminal and remote endpoints, the SRTP keys, a result code and IPv4
 * and IPv6 socket descriptors, and parcels them all for Android. The no-argument constructor
 * creates empty nested endpoint and key objects so that field-level setters such as
 * setkRemoteIpPort_sIPv4Ip can write into them at once. Hex accessors turn the stored keys into
 * lowercase strings for callers that need text.
 */
package jp.co.ixtevan.aiamedlibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaMedLibTermRemoteIpPortPrm implements Parcelable {

    public int
    nEventCode;                /** イベントコード  */
    public AiaMedLibIpAddressPrm
    kTerminalIpPort;          /** 端末IP*/
    public AiaMedLibIpAddressPrm
    kRemoteIpPort;			  /** 相手側IP*/
    public AiaMedLibSrtpKeyPrm
    kSrtpKey;				  /** Srtpキー*/
    public int
    nRsltCode;                /** 結果コード*/
    public int
    sockfd;					  /** IPv4のソケットファイルディスクリプタ	*/
    public int
    sockfd6;				  /** IPv6のソケットファイルディスクリプタ	*/
    /**
     * The no-argument constructor sets it to 0, but it is not parcelled, so a copy rebuilt from a
     * parcel holds the int default 0.
     */
    public int
    sRsltCode;

    /* SRTP client key as hex string */
    public String getClientKeyString() {
        // Each byte becomes two lowercase hex digits, negative bytes included, so {0x0a,
        // (byte)0xff} yields "0aff", and a null client key yields "". kSrtpKey itself must be
        // non-null, which the no-argument constructor ensures.
        StringBuilder s = new StringBuilder();
        byte[] bytes = null;
        if (kSrtpKey.getsSrtpClientKey() == null) return s.toString();

        bytes = kSrtpKey.getsSrtpClientKey();
        for(byte eachByte : bytes)
            s.append(String.format("%02x",eachByte));
        return s.toString();
    }

    /* SRTP server key as hex string */
    public String getServerKeyString() {
        // Uses the same encoding as getClientKeyString, applied to the server key.
        StringBuilder s = new StringBuilder();
        byte[] bytes = null;
        if (kSrtpKey.getsSrtpServerKey() == null) return s.toString();
        
        bytes = kSrtpKey.getsSrtpServerKey();
        for(byte eachByte : bytes)
            s.append(String.format("%02x",eachByte));
        return s.toString();
    }

    /* sockfd ... IPv4 */
    public int getSockfd() {
        return sockfd;
    }

    /* sockfd6 ... IPv6 */
    public int getSockfd6() {
        return sockfd6;
    }

  /* remote ip port */
    
    /* kRemoteIpPort */
    public AiaMedLibIpAddressPrm getkRemoteIpPort() {
        return kRemoteIpPort;
    }

    /* kSrtpKey */
    public AiaMedLibSrtpKeyPrm getkSrtpKey() {
        return kSrtpKey;
    }

    /* kTerminalIpPort */
    public AiaMedLibIpAddressPrm getkTerminalIpPort() {
        return kTerminalIpPort;
    }

    /* nEventCode */
    public int getnEventCode() {
        return nEventCode;
    }

    /* nRsltCode */
    public int getnRsltCode() {
        return nRsltCode;
    }

    /* sockfd ... IPv4 */
    public void setSockfd(int sockfd) {
        this.sockfd = sockfd;
    }

    /* sockfd6 ... IPv6 */
    public void setSockfd6(int sockfd6) {
        this.sockfd6 = sockfd6;
    }

    /* kRemoteIpPort */
    public void setkRemoteIpPort(AiaMedLibIpAddressPrm kRemoteIpPort) {
        this.kRemoteIpPort = kRemoteIpPort;
    }
    /**
     * Writes into the existing kRemoteIpPort object. If setkRemoteIpPort stored null, this setter
     * and its three siblings throw NullPointerException.
     */
    public void setkRemoteIpPort_sIPv4Ip(String ip) {
        kRemoteIpPort.setsIPv4Ip(ip);
    }
    public void setkRemoteIpPort_sIPv4Port(String port) {
        kRemoteIpPort.setsIPv4Port(port);
    }
    
    public void setkRemoteIpPort_sIPv6Ip(String ip) {
        kRemoteIpPort.setsIPv6Ip(ip);
    }
    public void setkRemoteIpPort_sIPv6Port(String port) {
        kRemoteIpPort.setsIPv6Port(port);
    }

    /* kSrtpKey */
    public void setkSrtpKey(AiaMedLibSrtpKeyPrm kSrtpKey) {
        this.kSrtpKey = kSrtpKey;
    }
    public void setkSrtpKey_sSrtpClientKey(byte []key) {
        // A null or zero-length key is ignored and the previous key kept, so these setters cannot
        // clear a key. Only setkSrtpKey or the nested setter can.
        if (key != null) {
            if (key.length > 0) {
                kSrtpKey.setsSrtpClientKey(key);
            }
        }
    }
    public void setkSrtpKey_sSrtpServerKey(byte []key) {
        if (key != null) {
            if (key.length > 0) {
                kSrtpKey.setsSrtpServerKey(key);
            }
        }
    }

    /* kTerminalIpPort */
    public void setkTerminalIpPort(AiaMedLibIpAddressPrm kTerminalIpPort) {
        this.kTerminalIpPort = kTerminalIpPort;
    }
    /**
     * Follows the same pattern as the remote-side setters and writes into kTerminalIpPort, which
     * must be non-null.
     */
    public void setkTerminalIpPort_sIPv4Ip(String ip) {
        kTerminalIpPort.setsIPv4Ip(ip);
    }
    public void setkTerminalIpPort_sIPv4Port(String port) {
        kTerminalIpPort.setsIPv4Port(port);
    }
    
    public void setkTerminalIpPort_sIPv6Ip(String ip) {
        kTerminalIpPort.setsIPv6Ip(ip);
    }
    public void setkTerminalIpPort_sIPv6Port(String port) {
        kTerminalIpPort.setsIPv6Port(port);
    }    

    /* nEventCode */
    public void setnEventCode(int nEventCode) {
        this.nEventCode = nEventCode;
    }

    /* nRsltCode */
    public void setnRsltCode(int nRsltCode) {
        this.nRsltCode = nRsltCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the event code, then the terminal, remote and key objects, the result code and
        // the IPv4 and IPv6 descriptors, and the parcel constructor must read this order.
        // writeParcelable records the class name before the contents and accepts null.
        dest.writeInt(nEventCode);
        dest.writeParcelable(kTerminalIpPort, flags);
        dest.writeParcelable(kRemoteIpPort, flags);
        dest.writeParcelable(kSrtpKey, flags);
        dest.writeInt(nRsltCode);
        // The descriptors travel as plain ints, not as parcelled file descriptors, which matches
        // describeContents returning 0.
        dest.writeInt(sockfd);
        dest.writeInt(sockfd6);
    }

    public AiaMedLibTermRemoteIpPortPrm() {
        nEventCode = 0;
        kTerminalIpPort = new AiaMedLibIpAddressPrm();
        kRemoteIpPort = new AiaMedLibIpAddressPrm();
        kSrtpKey = new AiaMedLibSrtpKeyPrm();
        nRsltCode = 0;
        sockfd = 0;
        sockfd6 = 0;
        sRsltCode = 0;
    }

    private AiaMedLibTermRemoteIpPortPrm(Parcel src) {
        nEventCode = src.readInt();
        // Each nested object is read with its own class's loader so that readParcelable can
        // resolve the class name stored by writeParcelable.
        kTerminalIpPort = src.readParcelable(AiaMedLibIpAddressPrm.class.getClassLoader());
        kRemoteIpPort = src.readParcelable(AiaMedLibIpAddressPrm.class.getClassLoader());
        kSrtpKey = src.readParcelable(AiaMedLibSrtpKeyPrm.class.getClassLoader());
        nRsltCode = src.readInt();
        sockfd = src.readInt();
        sockfd6 = src.readInt();
    }

    public static final Parcelable.Creator<AiaMedLibTermRemoteIpPortPrm> CREATOR = new Parcelable.Creator<AiaMedLibTermRemoteIpPortPrm>() {
        @Override
        public AiaMedLibTermRemoteIpPortPrm createFromParcel(Parcel in) {
            return new AiaMedLibTermRemoteIpPortPrm(in);
        }

        @Override
        public AiaMedLibTermRemoteIpPortPrm[] newArray(int size) {
            return new AiaMedLibTermRemoteIpPortPrm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
