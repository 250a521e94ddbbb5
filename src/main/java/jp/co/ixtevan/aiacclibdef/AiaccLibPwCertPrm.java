/*
 * Bundles a cloud server address, a password code, terminal kind, result code, terminal ID, a
 * nested AiaccLibIotPrm, terminal and server information strings, a root CA, a connector server
 * address and a system version, and carries them across an Android Parcel. The nested kSrvInfo
 * object is created at construction and edited in place through three delegating setters rather
 * than replaced. writeToParcel and the private Parcel constructor move the twelve fields in one
 * fixed order, with kSrvInfo written as a nested Parcelable after the terminal ID.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  AIACC Info
 */
public class AiaccLibPwCertPrm implements Parcelable{
    public static final Creator<AiaccLibPwCertPrm> CREATOR = new Creator<AiaccLibPwCertPrm>() {
        public AiaccLibPwCertPrm createFromParcel(Parcel in) {
            return new AiaccLibPwCertPrm(in);
        }

        public AiaccLibPwCertPrm[] newArray(int size) {
            return new AiaccLibPwCertPrm[size];
        }
    };
    public String kURL= "";										// クラウドサーバアドレス //
    public String kPwInfo= "";										// パスワードコード //
    /**
     * Defaults to 1, unlike nRsltCd's 0, so a default-built object already reports terminal kind
     * 1.
     */
    public int nTermKind = 1;                                      // Terminal kind //
    public int nRsltCd = 0;                                        // Result Code//

    public String kClientID="";									// Terminal ID //
    /**
     * No setter replaces this object, and getkSrvInfo returns the same instance, so changes made
     * through it show up here and in the next writeToParcel.
     */
    public AiaccLibIotPrm kSrvInfo = new AiaccLibIotPrm();        // AiaccLibIotPrm object//
    public String kCTInfo= "";										// Connector Terminal information //
    public String kMTInfo= "";										// Mobile Terminal information //
    public String kSTInfo= "";										// UserSettings Server information //
    public String kSrvRootCA = "";									// Server root CA //
    public String kSrvURL= "";										// クラウドサーバアドレス for connnector //
    public String kSysVer = "";									// System Version Info //

    /**
     * Constructor of AiaccLibPwCertPrm
     */
    public AiaccLibPwCertPrm(){
    }
    public String getkURL(){
        return kURL;
    }
    public String getkPwInfo(){
        return kPwInfo;
    }
    public int getnTermKind(){
        return nTermKind;
    }
    public int getnRsltCd(){
        return nRsltCd;
    }
    public String getkClientID(){
        return kClientID;
    }
    public AiaccLibIotPrm getkSrvInfo(){
        return kSrvInfo;
    }
    public String getkCTInfo(){
        return kCTInfo;
    }
    public String getkMTInfo(){
        return kMTInfo;
    }
    public String getkSTInfo(){
        return kSTInfo;
    }
    public String getkSrvRootCA(){
        return kSrvRootCA;
    }
    public String getkSrvURL(){
        return kSrvURL;
    }
    public String getkSysVer(){
        return kSysVer;
    }

    public void setkURL(String kURL){
        this.kURL= kURL;
    }
    public void setkPwInfo(String kPwInfo){
        this.kPwInfo= kPwInfo;
    }
    public void setnTermKind(int nTermKind){
        this.nTermKind= nTermKind;
    }
    public void setnRsltCd(int nRsltCd){
        this.nRsltCd= nRsltCd;
    }
    public void setkClientID(String kClientID){
        this.kClientID= kClientID;
    }
    public void setkCTInfo(String kCTInfo){
        this.kCTInfo= kCTInfo;
    }
    public void setkMTInfo(String kMTInfo){
        this.kMTInfo= kMTInfo;
    }
    public void setkSTInfo(String kSTInfo){
        this.kSTInfo= kSTInfo;
    }
    public void setkSrvRootCA(String kSrvRootCA){
        this.kSrvRootCA= kSrvRootCA;
    }
    public void setkSrvURL(String kSrvURL){
        this.kSrvURL= kSrvURL;
    }
    public void setkSysVer(String kSysVer){
        this.kSysVer= kSysVer;
    }

    /**
     * Set Server URL
     * @param kServerUrl
     */
    public void setkSrvInfo_kServerUrl(String kServerUrl){
        // Calls into kSrvInfo directly, so this throws NullPointerException if an unparceled
        // object received a null kSrvInfo.
        kSrvInfo.setkServerUrl(kServerUrl);
    }

    /**
     * Set Client Certificate
     * @param kClientCert
     */
    public void setkSrvInfo_kClientCert(String kClientCert){
        kSrvInfo.setkClientCert(kClientCert);
    }

    /**
     * Set Private Key
     * @param kPrivatekey
     */
    public void setkSrvInfo_kPrivateKey(String kPrivatekey){
        kSrvInfo.setkPrivateKey(kPrivatekey);
    }

    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kURL);
        dest.writeString(this.kPwInfo);
        dest.writeInt(this.nTermKind);
        dest.writeInt(this.nRsltCd);
        dest.writeString(this.kClientID);
        // writeParcelable records the class name before the contents, which lets readParcelable
        // rebuild the nested object; a null value is written as a null marker.
        dest.writeParcelable(this.kSrvInfo,flags);
        dest.writeString(this.kCTInfo);
        dest.writeString(this.kMTInfo);
        dest.writeString(this.kSTInfo);
        dest.writeString(this.kSrvRootCA);
        dest.writeString(this.kSrvURL );
        dest.writeString(this.kSysVer);

    }
    /**
     * Reads in writeToParcel's order. The nested object's bytes sit between kClientID and kCTInfo,
     * so any change to its own layout must stay matched on both sides.
     */
    private AiaccLibPwCertPrm(Parcel in) {
        this.kURL = in.readString();
        this.kPwInfo = in.readString();
        this.nTermKind = in.readInt();
        this.nRsltCd = in.readInt();
        this.kClientID = in.readString();
        // Uses AiaccLibIotPrm's class loader to find the nested type's CREATOR; the result is null
        // if the sender wrote null.
        this.kSrvInfo = in.readParcelable(AiaccLibIotPrm.class.getClassLoader());
        this.kCTInfo = in.readString();
        this.kMTInfo = in.readString();
        this.kSTInfo = in.readString();
        this.kSrvRootCA = in.readString();
        this.kSrvURL = in.readString();
        this.kSysVer = in.readString();
    }

}
