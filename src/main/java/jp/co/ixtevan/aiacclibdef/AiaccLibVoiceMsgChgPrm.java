/*
 * Describes a voice message change or refusal notice: client ID, sending and reply HRCs, a result
 * code, a list count and a list of AiaccLibVoiceMsgDtPrm entries, sent as a Parcelable. Callers
 * grow the list with addkVoiceLst and then fill each entry by index through the setkVoiceLst_
 * setters. nLstNum is stored and parcelled as its own int; it is never derived from or checked
 * against kVoiceLst.size().
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AiaccLibVoiceMsgChgPrm implements Parcelable
{
    /**
     * ボイスメッセージ情報変更／拒否通知パラメータです。<br />
     * 
     */

    // 認証ID
    public String kCliId;
    
    // 送信元HRC
    public String kSndHRC;

    // 返却HRC
    public String kReplyHRC;
    
    // レスポンスコード
    public int nRsltCd;
    
    // ボイスメッセージリスト数
    public int nLstNum;
    
    // ボイスメッセージリスト情報
    public List<AiaccLibVoiceMsgDtPrm> kVoiceLst = new ArrayList<AiaccLibVoiceMsgDtPrm>();
    
    /**
     * ボイスメッセージリストに空の要素を1件追加します。<br />
     * nLstNumが0のときは、追加前にリストをクリアします。<br />
     */
    public void addkVoiceLst(int nLstNum) {
        // The parameter shadows the field nLstNum, which stays unchanged. Passing 0 starts the
        // list over. For example, calls with 0, 1 and 2 leave three empty entries, and a later
        // call with 0 cuts the list back to one.
        if(nLstNum == 0) {
            kVoiceLst.clear();
        }
        kVoiceLst.add(new AiaccLibVoiceMsgDtPrm());
    } 
     
     
    public AiaccLibVoiceMsgChgPrm()
    {
        kCliId = "";            // 認証ID
        
        kSndHRC = "";           // 送信元HRC
        
        kReplyHRC = "";         // 返却HRC
        
        nRsltCd = 0;            // レスポンスコード
        
        nLstNum = 0;            // ボイスメッセージリスト数
    }

    // 認証IDの読み取り
    public String getkCliId(){ return (kCliId); }
    // 送信元HRCの読み取り
    public String getkSndHRC(){ return (kSndHRC); }
    // 返却HRCの読み取り
    public String getkReplyHRC(){ return (kReplyHRC); }

    // レスポンスコードの取得
    public int getnRsltCd(){ return (nRsltCd); }
    // ボイスメッセージリスト数の取得
    public int getnLstNum(){ return (nLstNum); }
    // ボイスメッセージリスト情報の取得
    public List<AiaccLibVoiceMsgDtPrm> getkVoiceLst(){ return (kVoiceLst); }

    // 認証IDの設定
    public void setkCliId(String kCliId){ this.kCliId = kCliId; }
    // 送信元HRCの設定
    public void setkSndHRC(String kSndHRC){ this.kSndHRC = kSndHRC; }
    // 返却HRCの設定
    public void setkReplyHRC(String kReplyHRC){ this.kReplyHRC = kReplyHRC; }

    // リザルトコードの設定
    public void setnRsltCd(int nRsltCd){ this.nRsltCd = nRsltCd; }
    // ボイスメッセージリスト数の設定
    public void setnLstNum(int nLstNum){ this.nLstNum = nLstNum; }
    // ボイスメッセージリスト情報の設定
    public void setkVoiceLst_kName(int nIdx, String kName){ kVoiceLst.get(nIdx).setkName(kName); }
    /**
     * Each indexed setter calls get(nIdx), so the entry must already exist from addkVoiceLst. Any
     * index at or beyond size() throws IndexOutOfBoundsException.
     */
    public void setkVoiceLst_nKind(int nIdx, int nKind){ kVoiceLst.get(nIdx).setnKind(nKind); }
    public void setkVoiceLst_nMsgId(int nIdx, int nMsgId){ kVoiceLst.get(nIdx).setnMsgId(nMsgId); }
    public void setkVoiceLst_nDelKind(int nIdx, int nDelKind){ kVoiceLst.get(nIdx).setnDelKind(nDelKind); }
    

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
        dest.writeInt(nLstNum);   
        // writeList stores each entry together with its class name, so the entry can be rebuilt
        // later through that class's CREATOR.
        dest.writeList(kVoiceLst);

    }
    
    private AiaccLibVoiceMsgChgPrm(Parcel in){
        kCliId = in.readString();
        kSndHRC = in.readString();
        kReplyHRC = in.readString();

        nRsltCd = in.readInt();
        nLstNum = in.readInt();
        // readList appends into the list the field initialiser has already created. The element
        // type's class loader lets the Parcel locate its CREATOR.
        in.readList(kVoiceLst, AiaccLibVoiceMsgDtPrm.class.getClassLoader());
    }
    
    public static final Creator<AiaccLibVoiceMsgChgPrm> CREATOR = new Creator<AiaccLibVoiceMsgChgPrm>() {

        @Override
        public AiaccLibVoiceMsgChgPrm createFromParcel(Parcel source) {
            return new AiaccLibVoiceMsgChgPrm(source);
        }

        @Override
        public AiaccLibVoiceMsgChgPrm[] newArray(int size) {
            return new AiaccLibVoiceMsgChgPrm[size];
        }
    };

}
