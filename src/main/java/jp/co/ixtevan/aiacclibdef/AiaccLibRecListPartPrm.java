/*
 * Extends the recording list reply with this part's number and the total number of parts, both
 * written after all of the parent's fields.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;

/**
 * 録画データ一覧取得応答（分割）
 */
public class AiaccLibRecListPartPrm extends AiaccLibRecListPrm {

    /** 録画リスト番号 */
    public int usDataNo = 0;
    /** 全録画リスト番号数 */
    public int usAllDataNum = 0;

    public int getusAllDataNum() {
        return usAllDataNum;
    }

    public int getusDataNo() {
        return usDataNo;
    }

    public void setusAllDataNum(int usAllDataNum) {
        this.usAllDataNum = usAllDataNum;
    }

    public void setusDataNo(int usDataNo) {
        this.usDataNo = usDataNo;
    }

    public AiaccLibRecListPartPrm()
    {
        super();
        usDataNo = 0;
        usAllDataNum = 0;
    }

    /**
     * The parent constructor reads its fields first, so these two ints must come in the same place
     * where writeToParcel appends them.
     */
    private AiaccLibRecListPartPrm(Parcel in){
        super(in);
        usDataNo = in.readInt();
        usAllDataNum = in.readInt();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out,flags);

        out.writeInt(usDataNo);
        out.writeInt(usAllDataNum);
    }

    /**
     * This class has its own CREATOR so that reading builds this subclass and also reads the two
     * extra ints. The parent's CREATOR would stop after the parent's fields.
     */
    public static final Creator<AiaccLibRecListPartPrm> CREATOR = new Creator<AiaccLibRecListPartPrm>() {
        public AiaccLibRecListPartPrm createFromParcel(Parcel in) {
            return new AiaccLibRecListPartPrm(in);
        }

        public AiaccLibRecListPartPrm[] newArray(int size) {
            return new AiaccLibRecListPartPrm[size];
        }
    };
}
