/*
 * Holds a client id, two topic strings, a result code and one AiaccLibSchedDtPrm, and carries them
 * across Android Parcels. Unlike the status and alarm-list classes, the no-argument constructor
 * sets the strings to empty instead of reading preferences, so callers must fill the id and
 * topics. The setkSchedDt_* methods each pass one value on to the held AiaccLibSchedDtPrm through
 * getkSchedDt. writeToParcel and the private Parcel constructor share one field order.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibChgSchedPrm implements Parcelable{
    public String kCliId;
    public String kSndHRC;
    public String kReplyHRC;
    public int nRsltCd;
    public AiaccLibSchedDtPrm kSchedDt;

    public String getkCliId() {
        return kCliId;
    }

    public String getkReplyHRC() {
        return kReplyHRC;
    }

    public AiaccLibSchedDtPrm getkSchedDt() {
        return kSchedDt;
    }

    public String getkSndHRC() {
        return kSndHRC;
    }

    public int getnRsltCd() {
        return nRsltCd;
    }

    public void setkCliId(String kCliId) {
        this.kCliId = kCliId;
    }

    public void setkReplyHRC(String kReplyHRC) {
        this.kReplyHRC = kReplyHRC;
    }

    /**
     * Each setkSchedDt_* method reaches the schedule through getkSchedDt, so kSchedDt must be
     * non-null; a parcel that carried a null schedule leaves it null.
     */
    public void setkSchedDt_kDate(String val) {
        getkSchedDt().setkDate(val);
    }

    public void setkSchedDt_kSchedNam(String val) {
        getkSchedDt().setkSchedName(val);
    }

    public void setkSchedDt_kSoundNm(String val) {
        getkSchedDt().setkSoundNm(val);
    }

    public void setkSchedDt_nInterval(int val) {
        getkSchedDt().setnInterval(val);
    }

    public void setkSchedDt_nNoticeK(int val) {
        getkSchedDt().setnNoticeK(val);
    }

    public void setkSchedDt_nNoticeS(int val) {
        getkSchedDt().setnNoticeS(val);
    }

    public void setkSchedDt_nOpe(int val) {
        getkSchedDt().setnOpe(val);
    }

    public void setkSchedDt_nRepCycle(int val) {
        getkSchedDt().setnRepCycle(val);
    }

    public void setkSchedDt_nRepNum(int val) {
        getkSchedDt().setnRepNum(val);
    }

    public void setkSchedDt_nSchedId(int val) {
        getkSchedDt().setnSchedId(val);
    }

    public void setkSchedDt_nSoundId(int val) {
        getkSchedDt().setnSoundId(val);
    }

    public void setkSndHRC(String kSndHRC) {
        this.kSndHRC = kSndHRC;
    }

    public void setnRsltCd(int nRsltCd) {
        this.nRsltCd = nRsltCd;
    }

    public AiaccLibChgSchedPrm(){
            kCliId = "";
            kSndHRC = "";
            kReplyHRC = "";
            nRsltCd = 0;
            // A fresh schedule object is created here, so the forwarding setters work straight
            // after construction.
            kSchedDt = new AiaccLibSchedDtPrm();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kCliId);
        dest.writeString(kSndHRC);
        dest.writeString(kReplyHRC);
        dest.writeInt(nRsltCd);
        // The nested schedule is written last and therefore read last; it is stored with its class
        // name for readParcelable.
        dest.writeParcelable(kSchedDt,flags);
    }

    /**
     * Does not run this(), so every field, including kSchedDt, comes only from the parcel.
     */
    private AiaccLibChgSchedPrm(Parcel in){
        kCliId = in.readString();
        kSndHRC = in.readString();
        kReplyHRC = in.readString();
        nRsltCd = in.readInt();
        // The class loader lets readParcelable find AiaccLibSchedDtPrm's CREATOR.
        kSchedDt = in.readParcelable(AiaccLibSchedDtPrm.class.getClassLoader());
    }

    public static final Parcelable.Creator<AiaccLibChgSchedPrm> CREATOR =
            new Parcelable.Creator<AiaccLibChgSchedPrm>(){

                @Override
                public AiaccLibChgSchedPrm createFromParcel(Parcel source) {
                    return new AiaccLibChgSchedPrm(source);
                }

                @Override
                public AiaccLibChgSchedPrm[] newArray(int size) {
                    return new AiaccLibChgSchedPrm[size];
                }
            };
}
