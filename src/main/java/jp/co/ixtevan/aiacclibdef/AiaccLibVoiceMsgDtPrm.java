/*
 * Represents one entry in the voice message list: delivery kind, message ID, name text and delete
 * kind. AiaccLibVoiceMsgChgPrm.addkVoiceLst creates it empty through the public constructor and
 * then fills it field by field. It is also rebuilt from a parcel when the parent's list is read.
 * The numbers start at 0 and the name as an empty string.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibVoiceMsgDtPrm implements Parcelable
{
    /**
     * ボイスメッセージ情報変更／拒否通知パラメータの要素型定義です。<br />
     * 
     */

    // 配信種別
    public int nKind;
    
    // メッセージID
    public int nMsgId;
    
    // ボイスメッセージ情報
    public String kName;
    
    // 削除種別
    public int nDelKind;
    
     
    public AiaccLibVoiceMsgDtPrm()
    {
        nKind = 0;          
        
        nMsgId = 0;         
              
        kName = "";
        
        nDelKind = 0;       
    }

    // 配信種別の読み取り
    public int getnKind(){ return (nKind); }

    // メッセージIDの読み取り
    public int getnMsgId(){ return (nMsgId); }

    // ボイスメッセージ情報の読み取り
    public String getkName(){ return (kName); }
    
    // 削除種別の読み取り
    public int getnDelKind(){ return (nDelKind); }
    
    // 配信種別の設定
    public void setnKind(int nKind){ this.nKind = nKind; }

    // メッセージIDの設定
    public void setnMsgId(int nMsgId){ this.nMsgId = nMsgId; }

    // ボイスメッセージ情報の設定
    public void setkName(String kName){ this.kName = kName; }

    // 削除種別の設定
    public void setnDelKind(int nDelKind){ this.nDelKind = nDelKind; }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three ints around one string. The Parcel constructor reads int, int, string, int in this
        // same order.
        dest.writeInt(nKind);
        dest.writeInt(nMsgId);
        dest.writeString(kName);
        dest.writeInt(nDelKind);
    }
    
    private AiaccLibVoiceMsgDtPrm(Parcel in){
        nKind = in.readInt();
        nMsgId = in.readInt();
        kName = in.readString();
        nDelKind = in.readInt();
    }
    
    /**
     * Needed because the parent writes its list with writeList and reads it with readList, and
     * both look up this CREATOR for each element.
     */
    public static final Creator<AiaccLibVoiceMsgDtPrm> CREATOR = new Creator<AiaccLibVoiceMsgDtPrm>() {

        @Override
        public AiaccLibVoiceMsgDtPrm createFromParcel(Parcel source)
        {
            return new AiaccLibVoiceMsgDtPrm(source);
        }

        @Override
        public AiaccLibVoiceMsgDtPrm[] newArray(int size)
        {
            return new AiaccLibVoiceMsgDtPrm[size];
        }
    };
}
