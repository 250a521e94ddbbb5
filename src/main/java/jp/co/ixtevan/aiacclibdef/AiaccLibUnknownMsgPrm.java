/*
 * Carries the details of a received message of an unrecognised type: client ID, version string,
 * numeric message ID and sending HRC. All fields are public and mirrored by getters and setters,
 * and they start as empty strings or 0 on construction. The object travels as a Parcelable that
 * writes string, string, int, string and reads them back in that same sequence.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibUnknownMsgPrm implements Parcelable
{
    /**
     * 未知のメッセージ受信時呼び出しパラメータです。<br>
     *
     */

    // 認証ID
    public String kCliId;

    
    // バージョン
    public String kVer;
    
    // メッセージ識別ID
    public int nMsgId;
    
    // 送信元HRC
    public String kSndHRC;

    public AiaccLibUnknownMsgPrm()
    {   
        this.kCliId = "";       // 認証ID
        
        this.kVer = "";
        
        this.nMsgId = 0;

        this.kSndHRC = "";
    }

    // 認証ID の取得
    public String getkCliId(){ return (kCliId); }

    // バージョン の取得
    public String getkVer(){ return (kVer); }
    
    // メッセージ識別ID の取得
    public int getnMsgId(){ return (nMsgId); }

    // 送信元HRC の取得
    public String getkSndHRC(){ return (kSndHRC); }

    // 認証ID の設定
    public void setkCliId(String kCliId){ this.kCliId = kCliId; }

    // バージョン の設定
    public void setkVer(String kVer){ this.kVer = kVer; }
    
    // メッセージ識別ID の設定
    public void setnMsgId(int nMsgId){ this.nMsgId = nMsgId; }

    // 送信元HRC の設定
    public void setkSndHRC(String kSndHRC){ this.kSndHRC = kSndHRC; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.kCliId);
        dest.writeString(this.kVer);
        // nMsgId sits between the string pairs. Reading it at any other position on the receiving
        // side would misalign every value that follows.
        dest.writeInt(this.nMsgId);
        dest.writeString(this.kSndHRC);
    }
    
    private AiaccLibUnknownMsgPrm(Parcel in)
    {
        kCliId = in.readString();
        kVer = in.readString();
        nMsgId = in.readInt();
        kSndHRC = in.readString();
    }
    
    /**
     * createFromParcel hands the parcel to the private constructor. newArray only allocates the
     * array, leaving every slot null.
     */
    public static final Parcelable.Creator<AiaccLibUnknownMsgPrm> CREATOR = new Parcelable.Creator<AiaccLibUnknownMsgPrm>() {
        
        @Override
        public AiaccLibUnknownMsgPrm createFromParcel(Parcel source) {
            return new AiaccLibUnknownMsgPrm(source);
        }

        @Override
        public AiaccLibUnknownMsgPrm[] newArray(int size) {
            
            return new AiaccLibUnknownMsgPrm[size];
        }
    };

}
