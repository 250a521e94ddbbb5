/*
 * Holds request and device strings, a result code, a client id, an AiaccLibIotPrm block, two
 * AiaccLibHierarchyPrm blocks, a root CA string, a server URL and a version string, and carries
 * them across Android Parcels. The no-argument constructor creates empty nested objects so the
 * forwarding setters can write into them, and it reads no preferences. setkMTInfo and setkSTInfo
 * store one string into an element of a hierarchy's akHierarchy array. writeToParcel and the
 * Parcel constructor share one order of eleven fields.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;


public class AiaccLibDevicePrm implements Parcelable{
    public String kURL;
    public String kDevInfo;
    public String kTBInfo;
    public int nRsltCd;
    public String kClientID;
    public AiaccLibIotPrm kSrvInfo;
    public AiaccLibHierarchyPrm kMTInfo;
    public AiaccLibHierarchyPrm kSTInfo;
    public String kSrvRootCA;
    public String kSrvURL;
    public String kSysVer;

    public AiaccLibDevicePrm(){
        kURL 	= "";
        kDevInfo = "";
        kTBInfo = "";
        nRsltCd = 0;
        kClientID = "";
        // The nested blocks are created here, and only here, for new objects; all the forwarding
        // setters rely on them.
        kSrvInfo = new AiaccLibIotPrm();
        kMTInfo = new AiaccLibHierarchyPrm();
        kSTInfo = new AiaccLibHierarchyPrm();
        kSrvRootCA = "";
        kSrvURL = "";
        kSysVer = "";
    }

    public String getkClientID() { return kClientID; }

    public String getkDevInfo() {
        return kDevInfo;
    }

    public AiaccLibHierarchyPrm getkMTInfo() { return kMTInfo; }

    public AiaccLibHierarchyPrm getkSTInfo() { return kSTInfo; }

    public AiaccLibIotPrm getkSrvInfo() { return kSrvInfo; }

    public String getkSrvRootCA() { return kSrvRootCA; }

    public String getkSrvURL() { return kSrvURL; }

    public String getkSysVer() {
        return kSysVer;
    }

    public String getkTBInfo() {
        return kTBInfo;
    }

    public String getkURL() { return kURL; }

    public int getnRsltCd() {
        return nRsltCd;
    }

    public void setkClientID(String kClientID) { this.kClientID = kClientID; }

    public void setkDevInfo(String kDevInfo) { this.kDevInfo = kDevInfo; }

    /**
     * add picks the akHierarchy element and index is passed on to setAiaccLibStringPrm. add must
     * lie inside the array's bounds, or ArrayIndexOutOfBoundsException is thrown. Example:
     * setkMTInfo(0, s, 2) stores s through element 2 of kMTInfo.akHierarchy.
     */
    public void setkMTInfo(int index, String buff, int add) {
        this.kMTInfo.akHierarchy[add].setAiaccLibStringPrm(index, buff);
    }

    /**
     * Works like setkMTInfo but on kSTInfo; the constructor makes the two hierarchies separate
     * objects, so writes to one do not show in the other.
     */
    public void setkSTInfo(int index, String buff, int add) {
        this.kSTInfo.akHierarchy[add].setAiaccLibStringPrm(index, buff);
    }

    /**
     * The three setkSrvInfo_* methods forward to the held kSrvInfo and throw NullPointerException
     * if it is null.
     */
    public void setkSrvInfo_kClientCert(String str) { this.kSrvInfo.setkClientCert(str); }

    public void setkSrvInfo_kPrivateKey(String str) { this.kSrvInfo.setkPrivateKey(str); }

    public void setkSrvInfo_kServerUrl(String str) { this.kSrvInfo.setkServerUrl(str); }

    public void setkSrvRootCA(String kSrvRootCA) { this.kSrvRootCA = kSrvRootCA; }

    public void setkSrvURL(String kSrvURL) { this.kSrvURL = kSrvURL; }

    public void setkSysVer(String kSysVer) { this.kSysVer = kSysVer; }

    public void setkTBInfo(String kTBInfo) {
        this.kTBInfo = kTBInfo;
    }

    public void setkURL(String kURL) { this.kURL = kURL; }

    public void setnRsltCd(int nRsltCd) {
        this.nRsltCd = nRsltCd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kURL);
        dest.writeString(kDevInfo);
        dest.writeString(kTBInfo);
        dest.writeInt(nRsltCd);
        dest.writeString(kClientID);
        // The three nested blocks sit between kClientID and kSrvRootCA. Each is written with its
        // class name and read back using its own class loader.
        dest.writeParcelable(kSrvInfo,flags);
        dest.writeParcelable(kMTInfo,flags);
        dest.writeParcelable(kSTInfo,flags);
        dest.writeString(kSrvRootCA);
        dest.writeString(kSrvURL);
        dest.writeString(kSysVer);
    }

    /**
     * Does not run this(), so the nested fields are whatever readParcelable returns; the
     * forwarding setters then need those to be non-null.
     */
    private AiaccLibDevicePrm(Parcel in){
        kURL = in.readString();
        kDevInfo = in.readString();
        kTBInfo = in.readString();
        nRsltCd = in.readInt();
        kClientID = in.readString();
        kSrvInfo = in.readParcelable(AiaccLibIotPrm.class.getClassLoader());
        kMTInfo = in.readParcelable(AiaccLibHierarchyPrm.class.getClassLoader());
        kSTInfo = in.readParcelable(AiaccLibHierarchyPrm.class.getClassLoader());
        kSrvRootCA = in.readString();
        kSrvURL = in.readString();
        // The last read matches the last write, kSysVer; a field added to writeToParcel needs a
        // read at the same position here.
        kSysVer = in.readString();
    }

    public static final Parcelable.Creator<AiaccLibDevicePrm> CREATOR =
            new Parcelable.Creator<AiaccLibDevicePrm>(){

                @Override
                public AiaccLibDevicePrm createFromParcel(Parcel source) {
                    return new AiaccLibDevicePrm(source);
                }

                @Override
                public AiaccLibDevicePrm[] newArray(int size) {
                    return new AiaccLibDevicePrm[size];
                }
            };
}
