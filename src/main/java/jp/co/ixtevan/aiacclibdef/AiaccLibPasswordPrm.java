/*
 * Carries a password record across an Android Parcel: terminal ID, URL, reception effective time,
 * result code and password data. Both integers default to 0 and the strings to empty.
 * writeToParcel and the private Parcel constructor send the five fields in one fixed order, so
 * adding a field means editing both at the same position.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AIACC Password Info.
 */
public class AiaccLibPasswordPrm implements Parcelable {
    public static final Creator<AiaccLibPasswordPrm> CREATOR = new Creator<AiaccLibPasswordPrm>() {
        public AiaccLibPasswordPrm createFromParcel(Parcel in) {
            return new AiaccLibPasswordPrm(in);
        }

        public AiaccLibPasswordPrm[] newArray(int size) {
            return new AiaccLibPasswordPrm[size];
        }
    };
    /**
     * The fields are public, so callers may bypass the setters; neither path checks or trims
     * values.
     */
    public String kCliId="";								// Terminal ID//
    public String kURL= "";								// URL//
    public int nEfTime = 0;								// Annunciator reception effective time//
    public int nRsltCd = 0;								// Result Code//
    public String kPWDt= "";								// Password data//

    /**
     * Constructor of AiaccLibPasswordPrm
     */
    public AiaccLibPasswordPrm(){
    }

    public int getnEfTime(){
        return nEfTime;
    }
    public int getnRsltCd(){
        return nRsltCd;
    }
    public String getkCliId(){
        return kCliId;
    }
    public String getkURL(){
        return kURL;
    }
    public String getkPWDt(){
        return kPWDt;
    }

    public void setnEfTime(int nEfTime){
        this.nEfTime= nEfTime;
    }
    public void setnRsltCd(int nRsltCd){
        this.nRsltCd= nRsltCd;
    }
    public void setkCliId(String kCliId){
        this.kCliId= kCliId;
    }
    public void setkURL(String kURL){
        this.kURL= kURL;
    }
    public void setkPWDt(String kPWDt){
        this.kPWDt= kPWDt;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null here: Parcel.writeString records null and readString returns it as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kCliId);
        dest.writeString(this.kURL);
        dest.writeInt(this.nEfTime);
        dest.writeInt(this.nRsltCd);
        dest.writeString(this.kPWDt);
    }

    /**
     * The two ints sit between the URL and the password data; reading them in any other order
     * would shift every later value.
     */
    private AiaccLibPasswordPrm(Parcel in) {
        this.kCliId = in.readString();
        this.kURL = in.readString();
        this.nEfTime = in.readInt();
        this.nRsltCd = in.readInt();
        this.kPWDt = in.readString();
    }
}
