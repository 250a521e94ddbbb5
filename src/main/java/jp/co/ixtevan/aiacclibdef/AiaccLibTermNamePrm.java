/*
 * Holds a client ID, a URL, terminal name text and a result code for passing between Android
 * components as a Parcelable. The public constructor sets every string to empty and the code to 0,
 * so a fresh object never returns null from its getters. Only the setters or unparcelling can
 * bring null in. Writing and reading follow one fixed order.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibTermNamePrm implements Parcelable
{
    /**
     * 端末名変更/拒否パラメータの型定義クラスです。<br />
     * 
     */
    
    // 認証ID
    public String kClientID;
    
    // 接続先URL
    public String kURL;

    // 端末名情報
    public String kNameInfo;
    
    // リクエストリザルトコード
    public int nRsltCd;
    
    public AiaccLibTermNamePrm() {
        kClientID = "";
        
        kURL = "";

        kNameInfo = "";
        
        nRsltCd = 0;
    }

    // 認証IDの読み取り
    public String getkClientID(){ return (kClientID); }

    // 接続先URLの読み取り
    public String getkURL(){ return (kURL); }

    // 端末名情報の読み取り
    public String getkNameInfo(){ return (kNameInfo); }

    // リクエストリザルトコードの読み取り
    public int getnRsltCd(){ return (nRsltCd); }


    // 認証IDの設定
    public void setkClientID(String kClientID){ this.kClientID = kClientID; }

    // 接続先URLの設定
    public void setkURL(String kURL){ this.kURL = kURL; }

    // 端末名情報の設定
    public void setkNameInfo(String kNameInfo){ this.kNameInfo = kNameInfo; }

    // リクエストリザルトコードの設定
    public void setnRsltCd(int nRsltCd){ this.nRsltCd = nRsltCd; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three strings, then the int. The private constructor reads them back in exactly this
        // order, so any new field must go in the same position in both methods.
        dest.writeString(kClientID);
        dest.writeString(kURL);
        dest.writeString(kNameInfo);
        dest.writeInt(nRsltCd);
    }
    
    private AiaccLibTermNamePrm(Parcel in){
       kClientID = in.readString();
       kURL = in.readString();
       kNameInfo = in.readString();
       nRsltCd = in.readInt();
    }
        
    /**
     * The platform looks up this public static CREATOR field by name when it rebuilds objects from
     * a parcel.
     */
    public static final Parcelable.Creator<AiaccLibTermNamePrm> CREATOR = new Parcelable.Creator<AiaccLibTermNamePrm>() {
   
        @Override
        public AiaccLibTermNamePrm createFromParcel(Parcel source) {
            return new AiaccLibTermNamePrm(source); 
        }

        @Override
        public AiaccLibTermNamePrm[] newArray(int size) {
            return new AiaccLibTermNamePrm[size];
        }
    };
    
}
