/*
 * Carries one endpoint's IPv4 and IPv6 addresses and ports as strings and lets Android pass them
 * between components as a Parcelable. Fields are public and the accessors read or replace them
 * without validation, so ports are not checked as numbers and any of the four may be null.
 * AiaMedLibTermRemoteIpPortPrm nests two of these, one for the terminal and one for the remote
 * side.
 */
package jp.co.ixtevan.aiamedlibdef;

import android.os.Parcel;
import android.os.Parcelable;

/****************************************************************/
/*    <<概要>>			　IPアドレス構造体                     */
/****************************************************************/
public class AiaMedLibIpAddressPrm implements Parcelable {

    public String			sIPv4Ip;			/** IPv4IPアドレス*/
    public String			sIPv6Ip;			/** IPv6IPアドレス*/
    public String			sIPv4Port;			/** IPv4ポート*/
    public String			sIPv6Port;			/** IPv6ポート*/

    public String getsIPv4Ip() {
        return sIPv4Ip;
    }

    public String getsIPv4Port() {
        return sIPv4Port;
    }

    public String getsIPv6Ip() {
        return sIPv6Ip;
    }

    public String getsIPv6Port() {
        return sIPv6Port;
    }

    public void setsIPv4Ip(String sIPv4Ip) {
        this.sIPv4Ip = sIPv4Ip;
    }

    public void setsIPv4Port(String sIPv4Port) {
        this.sIPv4Port = sIPv4Port;
    }

    public void setsIPv6Ip(String sIPv6Ip) {
        this.sIPv6Ip = sIPv6Ip;
    }

    public void setsIPv6Port(String sIPv6Port) {
        this.sIPv6Port = sIPv6Port;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the IPv4 address, then the IPv6 address, the IPv4 port and the IPv6 port, which
        // is not declaration order. The parcel constructor reads this exact sequence, so
        // reordering either side swaps values between fields.
        dest.writeString(sIPv4Ip);
        dest.writeString(sIPv6Ip);
        dest.writeString(sIPv4Port);
        dest.writeString(sIPv6Port);
    }

    public AiaMedLibIpAddressPrm() {
    }

    private AiaMedLibIpAddressPrm(Parcel src) {
        sIPv4Ip = src.readString();
        sIPv6Ip = src.readString();
        sIPv4Port = src.readString();
        sIPv6Port = src.readString();
    }

    public static final Parcelable.Creator<AiaMedLibIpAddressPrm> CREATOR = new Parcelable.Creator<AiaMedLibIpAddressPrm>() {
        @Override
        public AiaMedLibIpAddressPrm createFromParcel(Parcel in) {
            return new AiaMedLibIpAddressPrm(in);
        }

        @Override
        public AiaMedLibIpAddressPrm[] newArray(int size) {
            return new AiaMedLibIpAddressPrm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
