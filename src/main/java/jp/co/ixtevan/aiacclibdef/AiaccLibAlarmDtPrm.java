/*
 * Holds one record made of a date string, a long kind and two int values, and carries it across
 * Android Parcels. writeToParcel and the private Parcel constructor use the same order (string,
 * long, int, int), and CREATOR rebuilds instances through that constructor.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibAlarmDtPrm implements Parcelable{
    public String kDate;
    public long lKind;
    public int nSts;
    public int nProp;

    public String getkDate() {
        return kDate;
    }

    public long getlKind() {
        return lKind;
    }

    public int getnProp() {
        return nProp;
    }

    public int getnSts() {
        return nSts;
    }

    public void setkDate(String kDate) {
        this.kDate = kDate;
    }

    public void setlKind(long lKind) {
        this.lKind = lKind;
    }

    public void setnProp(int nProp) {
        this.nProp = nProp;
    }

    public void setnSts(int nSts) {
        this.nSts = nSts;
    }

    /**
     * Starts with an empty date and zeros, so a fresh record can be parceled without null fields.
     */
    public AiaccLibAlarmDtPrm(){
        kDate = "";
        lKind = 0;
        nSts = 0;
        nProp = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kDate);
        dest.writeLong(lKind);
        dest.writeInt(nSts);
        dest.writeInt(nProp);
    }

    /**
     * Reads fields by position only; reordering writes without matching reads would shift values
     * into the wrong fields.
     */
    private AiaccLibAlarmDtPrm(Parcel in){
        kDate = in.readString();
        lKind = in.readLong();
        nSts = in.readInt();
        nProp = in.readInt();
    }

    /**
     * Android looks up this field by the name CREATOR, including when a list of these records is
     * read back with readList.
     */
    public static final Parcelable.Creator<AiaccLibAlarmDtPrm> CREATOR =
            new Parcelable.Creator<AiaccLibAlarmDtPrm>(){

                @Override
                public AiaccLibAlarmDtPrm createFromParcel(Parcel source) {
                    return new AiaccLibAlarmDtPrm(source);
                }

                @Override
                public AiaccLibAlarmDtPrm[] newArray(int size) {
                    return new AiaccLibAlarmDtPrm[size];
                }
            };
}
