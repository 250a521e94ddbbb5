/*
 * Pairs a title with a text body and moves them through a Parcel as two strings. The no-argument
 * constructor starts both as empty strings. The private Parcel constructor reads the title first
 * and then the body, the same order writeToParcel uses.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibTxtDtInfPrm implements Parcelable
{
    /**
     * テキスト情報の型定義クラスです。<br>
     * 
     */

    // テキスト情報 タイトル
    public String kTitle;
    
    // テキスト情報
    public String kTxtDt;
    

    public AiaccLibTxtDtInfPrm() {
        kTitle = "";
        kTxtDt = "";
    }
    
    // テキスト情報 タイトルの読み取り
    public String getkTitle(){ return (kTitle); }
    
    // テキスト情報の読み取り
    public String getkTxtDt(){ return (kTxtDt); }

    
    // テキスト情報 タイトルの設定
    public void setkTitle(String kTitle){ this.kTitle = kTitle; }
    
    // テキスト情報の設定
    public void setkTxtDt(String kTxtDt){ this.kTxtDt = kTxtDt; }
    
    
    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kTitle);
        dest.writeString(kTxtDt);

    }
    
    /**
     * Reached only through CREATOR. If writeToParcel gains a field, this constructor needs the
     * matching read at the same position.
     */
    private AiaccLibTxtDtInfPrm (Parcel in)
    {
        kTitle = in.readString();
        kTxtDt = in.readString();
    }
    
    public static final Parcelable.Creator<AiaccLibTxtDtInfPrm> CREATOR = new Parcelable.Creator<AiaccLibTxtDtInfPrm>() {

        @Override
        public AiaccLibTxtDtInfPrm createFromParcel(Parcel source) {
            return new AiaccLibTxtDtInfPrm(source);
        }

        @Override
        public AiaccLibTxtDtInfPrm[] newArray(int size) {
            return new AiaccLibTxtDtInfPrm[size];
        }
    };
}
