/*
 * Holds one recording entry (kind, index, add date, a two-slot name array and status) and flattens
 * it to an Android Parcel and back. writeToParcel and the Parcel constructor must use the same
 * field order: kind, index, date, name count, each name, status.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibRecDtPrm implements Parcelable {
    public int nKind;
    public int nIdx;
    public String kAddDate;
    public String[] akName;
    public int nSts;

    /**
     * Every field gets a default first, then each is overwritten from the Parcel in the order
     * writeToParcel wrote them.
     */
    private AiaccLibRecDtPrm(Parcel in) {
        nKind = 0;
        nIdx = 0;
        kAddDate = "";
        akName = new String[2];
        nSts = 0;

        nKind = in.readInt();

        nIdx = in.readInt();

        kAddDate = in.readString();

        // The count is akName.length on the writing side. With the default two-slot array it is 2,
        // so slots 0 and 1 are filled in turn.
        int akNameLen = in.readInt();
        for (int i = 0; i < akNameLen; i++) {
            akName[i] = in.readString();
        }

        nSts = in.readInt();
    }

    public static final Creator<AiaccLibRecDtPrm> CREATOR = new Creator<AiaccLibRecDtPrm>() {
        @Override
        public AiaccLibRecDtPrm createFromParcel(Parcel in) {
            return new AiaccLibRecDtPrm(in);
        }

        @Override
        public AiaccLibRecDtPrm[] newArray(int size) {
            return new AiaccLibRecDtPrm[size];
        }
    };

    /**
     * Returns a copy, so callers cannot replace this object's slots through the result. It is null
     * only if akName was set to null through the public field.
     */
    public String[] getAkName() {
        if (this.akName == null) {
            return null;
        }
        return this.akName.clone();
    }

    public String getkAddDate() {
        return this.kAddDate;
    }

    public int getnIdx() {
        return this.nIdx;
    }

    public int getnKind() {
        return this.nKind;
    }

    public int getnSts() {
        return this.nSts;
    }

    /**
     * index must be 0 or 1 for the default two-slot array; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setakName(String akName, int index) {
        this.akName[index] = akName;
    }

    public void setkAddDate(String kAddDate) {
        this.kAddDate = kAddDate;
    }

    public void setnIdx(int nIdx) {
        this.nIdx = nIdx;
    }

    public void setnKind(int nKind) {
        this.nKind = nKind;
    }

    public void setnSts(int nSts) {
        this.nSts = nSts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nKind);
        dest.writeInt(nIdx);
        dest.writeString(kAddDate);

        dest.writeInt(akName.length);
        for (String elem : akName) {
            dest.writeString(elem);
        }
        dest.writeInt(nSts);
    }

    public AiaccLibRecDtPrm()
    {
        nKind = 0;
        nIdx = 0;
        kAddDate = "";
        akName = new String[2];
        nSts = 0;
    }

}
