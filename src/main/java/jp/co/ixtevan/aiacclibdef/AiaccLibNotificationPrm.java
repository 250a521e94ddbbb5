/*
 * Carries one notification message across an Android Parcel: terminal ID, message ID, kSndHRC, two
 * text blocks, nAlmNec and a sequence ID. The default constructor fills a two-slot
 * AiaccLibTxtDtInfPrm array, so the indexed title and text setters can write into it directly.
 * writeToParcel and the private Parcel constructor must keep the same field order, with the array
 * sent in typed form between the message ID and nAlmNec.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AIACC Notification Info.
 */
public class AiaccLibNotificationPrm implements Parcelable {

    public static final Creator<AiaccLibNotificationPrm> CREATOR = new Creator<AiaccLibNotificationPrm>() {
        public AiaccLibNotificationPrm createFromParcel(Parcel in) {
            return new AiaccLibNotificationPrm(in);
        }

        public AiaccLibNotificationPrm[] newArray(int size) {
            return new AiaccLibNotificationPrm[size];
        }
    };
    public String kCliId="";
    public int nMsgId = 0;
    public String kSndHRC= "";

    /**
     * The length is 2 only for default-built objects, so the indexed setters accept nIndex 0 or 1
     * and throw ArrayIndexOutOfBoundsException for anything else. After unparceling, the array's
     * length and contents are whatever the sender wrote. getAkTxtInf's clone copies only the
     * array, so its elements are still the objects held here.
     */
    public AiaccLibTxtDtInfPrm[] akTxtInf = new AiaccLibTxtDtInfPrm[2];
    public int nAlmNec = 0;
    public String kSeqId="";
    /**
     * Constructor of AiaccLibNotificationPrm
     */
    public AiaccLibNotificationPrm() {
        akTxtInf[0] = new AiaccLibTxtDtInfPrm();
        akTxtInf[1] = new AiaccLibTxtDtInfPrm();
    }
    private AiaccLibNotificationPrm(Parcel in) {
        this.kCliId = in.readString();
        this.nMsgId = in.readInt();
        this.kSndHRC = in.readString();
        // Replaces the array of two nulls made by the field initializer with a new one, sized from
        // the parcel.
        this.akTxtInf = in.createTypedArray(AiaccLibTxtDtInfPrm.CREATOR);
        this.nAlmNec = in.readInt();
        this.kSeqId = in.readString();
    }

    public int getnMsgId(){
        return nMsgId;
    }
    public String getkCliId(){
        return kCliId;
    }
    public String getkSndHRC(){
        return kSndHRC;
    }
    public int getnAlmNec(){return nAlmNec; }
    public String getkSeqId(){return kSeqId; }

    public void setnMsgId(int nMsgId){
        this.nMsgId= nMsgId;
    }
    public void setkCliId(String kCliId){
        this.kCliId= kCliId;
    }
    public void setkSndHRC(String kSndHRC){
        this.kSndHRC= kSndHRC;
    }
    public void setnAlmNec(int nAlmNec){this.nAlmNec = nAlmNec; }
    public void setkSeqId(String kSeqId){this.kSeqId = kSeqId; }

    /**
     * Get AiaccLibTxtDtInfPrm
     * @return AiaccLibTxtDtInfPrm
     */
    public AiaccLibTxtDtInfPrm[] getAkTxtInf(){ if(akTxtInf == null){ return null; } return akTxtInf.clone(); }

    /**
     * Set Title
     * @param Title
     * @param nIndex
     */
    public void setakTxtInf_kTitle(String Title,int nIndex){ akTxtInf[nIndex].setkTitle(Title); }

    /**
     * Set Text Data
     * @param kTxtDt
     * @param nIndex
     */
    public void setakTxtInf_kTxtDt(String kTxtDt,int nIndex){ akTxtInf[nIndex].setkTxtDt(kTxtDt); }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kCliId);
        dest.writeInt(this.nMsgId);
        dest.writeString(this.kSndHRC);
        // typed form, matching createTypedArray on the reading side
        dest.writeTypedArray(akTxtInf, flags);
        // nAlmNec and kSeqId follow the array, so the reader must consume the typed array in full
        // before reading these two.
        dest.writeInt(this.nAlmNec);
        dest.writeString(this.kSeqId);
    }


}
