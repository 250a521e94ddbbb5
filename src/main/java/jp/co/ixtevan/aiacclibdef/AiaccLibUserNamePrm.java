/*
 * Holds a URL, a response code, a user name and an email address for a user name change, passed
 * between components as a Parcelable. The constructor starts the strings empty and the code at 0.
 * writeToParcel puts out five values in this order: URL, code, user name, email and then user name
 * again. The Parcel constructor reads five values in the same order, so kUserName ends up holding
 * the last one read.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibUserNamePrm implements Parcelable
{
    /**
     * ユーザー名変更パラメータの型定義クラスです。<br>
     * 
     */
    
    // 接続先URL
    public String kURL;
    
    // レスポンスコード
    public int usRsltCd;

    // ユーザー名
    public String kUserName;
    
    // メールアドレス
    public String kEmail;

    /**
     * Neither the setters nor the constructor check their input. A null string written here comes
     * back as null after unparcelling.
     */
    public AiaccLibUserNamePrm()
    {
        kURL = "";
        
        usRsltCd = 0;
        
        kUserName = "";
        kEmail = "";
    }
        
    // 接続先URLの読み取り
    public String getkURL() { return kURL; }
    
    // レスポンスコードの読み取り
    public int getusRsltCd() { return usRsltCd;  }

    // ユーザー名の読み取り
    public String getkUserName() { return kUserName;  }

    // メールアドレスの読み取り
    public String getkEmail() { return kEmail;  }

    // 接続先URLの設定
    public void setkURL( String kURL) { this.kURL = kURL; }

    // レスポンスコードの設定
    public void setusRsltCd( int usRsltCd ) { this.usRsltCd = usRsltCd;  }
    
    // ユーザー名の設定
    public void setkUserName( String kUserName) { this.kUserName = kUserName;  }
    
    // メールアドレスの設定
    public void setkEmail( String kEmail) { this.kEmail = kEmail;  }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeString here has a matching readString in the Parcel constructor. Adding or
        // removing one on only one side shifts every later value.
        dest.writeString(this.kURL);
        
        dest.writeInt(this.usRsltCd);
        
        dest.writeString(this.kUserName);
        dest.writeString(this.kEmail);
        
        dest.writeString(this.kUserName);
    }
    
    private AiaccLibUserNamePrm(Parcel in)
    {
        kURL = in.readString();
        
        usRsltCd = in.readInt();
        
        kUserName = in.readString();
        kEmail = in.readString();
        
        kUserName = in.readString();
     }
    
    public static final Parcelable.Creator<AiaccLibUserNamePrm> CREATOR = new Parcelable.Creator<AiaccLibUserNamePrm>() {
        
        @Override
        public AiaccLibUserNamePrm createFromParcel(Parcel source) {
            return new AiaccLibUserNamePrm(source);
        }

        @Override
        public AiaccLibUserNamePrm[] newArray(int size) {
            return new AiaccLibUserNamePrm[size];
        }
    };


}
