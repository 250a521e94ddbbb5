/*
 * Holds a client id, a request URL, a server URL, an AiaccLibIotPrm block, a result code and a
 * version string, and carries them across Android Parcels. The no-argument constructor reads
 * client_id from AppPrefs and builds kURL by appending "/getAppStatus" to AppUtils.getBaseUrl().
 * The setkSrvInfo_* methods write into the held AiaccLibIotPrm, so kSrvInfo must be non-null when
 * they are called. writeToParcel and the Parcel constructor must keep the same field order.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;

import app.prefs.AppPrefs;

public class AiaccLibAplStatusPrm implements Parcelable{
    public String kCliId;
    public String kURL;
    public String kSrvURL;
    public AiaccLibIotPrm kSrvInfo;
    public int nRsltCd;
    public String kSysVer;

    public String getkCliId() {
        return kCliId;
    }

    public AiaccLibIotPrm getkSrvInfo() { return kSrvInfo; }

    public String getkSrvURL() { return kSrvURL; }

    public String getkSysVer() {
        return kSysVer;
    }

    public String getkURL() {
        return kURL;
    }

    public int getnRsltCd() {
        return nRsltCd;
    }

    public void setkCliId(String kCliId) {
        this.kCliId = kCliId;
    }

    /**
     * Replaces the whole block; later setkSrvInfo_* calls edit the new object, not the previous
     * one.
     */
    public void setkSrvInfo(AiaccLibIotPrm kSrvInfo) {this.kSrvInfo = kSrvInfo;}

    /**
     * Forwards to the held block and throws NullPointerException if kSrvInfo is null.
     */
    public void setkSrvInfo_Cert(String str) { this.kSrvInfo.setkClientCert(str); }

    public void setkSrvInfo_Key(String str) { this.kSrvInfo.setkPrivateKey(str); }

    public void setkSrvInfo_URL(String str) { this.kSrvInfo.setkServerUrl(str); }

    public void setkSrvURL(String kSrvURL) { this.kSrvURL = kSrvURL; }

    public void setkSysVer(String kSysVer) {
        this.kSysVer = kSysVer;
    }

    public void setkURL(String kURL) {
        this.kURL = kURL;
    }

    public void setnRsltCd(int nRsltCd) {
        this.nRsltCd = nRsltCd;
    }

    public AiaccLibAplStatusPrm(){
        kCliId = (String) AppPrefs.instance.getPref("client_id", "");
        // Example: a base of "base" gives kURL "base/getAppStatus"; the value can be replaced with
        // setkURL or from a parcel.
        kURL = AppUtils.getBaseUrl() + "/getAppStatus";
        kSrvURL = "";
        kSrvInfo = new AiaccLibIotPrm();
        nRsltCd = 0;
        kSysVer = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kCliId);
        dest.writeString(kURL);
        dest.writeString(kSrvURL);
        // writeParcelable records the class name along with the contents, and readParcelable below
        // uses AiaccLibIotPrm's class loader to rebuild it.
        dest.writeParcelable(kSrvInfo, flags);
        dest.writeInt(nRsltCd);
        dest.writeString(kSysVer);
    }

    private AiaccLibAplStatusPrm(Parcel in){
        // Running this() first also reads preferences again; every field is then read from the
        // parcel in write order.
        this();
        kCliId = in.readString();
        kURL = in.readString();
        kSrvURL = in.readString();
        kSrvInfo = in.readParcelable(AiaccLibIotPrm.class.getClassLoader());
        nRsltCd = in.readInt();
        kSysVer = in.readString();
    }

    public static final Parcelable.Creator<AiaccLibAplStatusPrm> CREATOR =
            new Parcelable.Creator<AiaccLibAplStatusPrm>(){

                @Override
                public AiaccLibAplStatusPrm createFromParcel(Parcel source) {
                    return new AiaccLibAplStatusPrm(source);
                }

                @Override
                public AiaccLibAplStatusPrm[] newArray(int size) {
                    return new AiaccLibAplStatusPrm[size];
                }
            };
}
