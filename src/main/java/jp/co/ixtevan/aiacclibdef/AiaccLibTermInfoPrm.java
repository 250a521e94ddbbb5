/*
 * Carries a client ID, a client ID to delete, a response code and a server URL as one Parcelable,
 * so it can be handed between Android components. Both IDs start from the stored "client_id"
 * preference and the URL from AppUtils.getServerUrl(), so a fresh object is already filled and the
 * setters only overwrite. writeToParcel and the private Parcel constructor share one four-value
 * order, string, string, int, string, and that order is the whole contract between them.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;

import app.prefs.AppPrefs;

public class AiaccLibTermInfoPrm implements Parcelable
{
    /**
     * サーバ接続設定パラメータの型定義クラスです。<br />
     * 
     */
    
        // 認証ID
        public String kCliId = (String)AppPrefs.instance.getPref("client_id", "");
        // 削除対象認証ID
        public String kDelCliId = (String)AppPrefs.instance.getPref("client_id", "");
        
        // レスポンスコード
        public int nRsltCd = 0;

        /// 接続先URL
        public String kURL = AppUtils.getServerUrl();
    
        
        // 認証IDの読み取り
        public String getkCliId(){ return (kCliId); }
        // 削除対象認証IDの読み取り
        public String getkDelCliId(){ return (kDelCliId); }
        
        // レスポンスコードの読み取り
        public int getnRsltCd(){ return (nRsltCd); }
        
        public String getkURL() { return kURL; }
        
        // 認証IDの設定
        public void setkCliId(String kCliId){ this.kCliId = kCliId; }
        // 削除対象認証IDの設定
        public void setkDelCliId(String kDelCliId){ this.kDelCliId = kDelCliId; }
        public void setnRsltCd(int nRsltCd) { this.nRsltCd = nRsltCd; }
        public void setkURL(String url) { this.kURL = url; } 
         
        public AiaccLibTermInfoPrm() {         
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the reads in the private constructor; moving one write shifts
            // every value read after it.
            dest.writeString(kCliId);
            dest.writeString(kDelCliId);
            dest.writeInt(nRsltCd);
            dest.writeString(kURL);
        }

        private AiaccLibTermInfoPrm(Parcel in){
            kCliId = in.readString();
            kDelCliId = in.readString();
            nRsltCd = in.readInt();
            kURL = in.readString();
         }
         
         public static final Creator<AiaccLibTermInfoPrm> CREATOR = new Creator<AiaccLibTermInfoPrm>() {

             @Override
             public AiaccLibTermInfoPrm createFromParcel(Parcel source) {
                 return new AiaccLibTermInfoPrm(source);
             }

             @Override
             public AiaccLibTermInfoPrm[] newArray(int size) {
                 return new AiaccLibTermInfoPrm[size];
             }
         };
}
