/*
 * Holds a terminal subscription update (URL, result code, update kind, token, client id, e-mail
 * and user name) and parcels it as one string, two ints, then four strings. kCliId is pre-filled
 * from AppPrefs.instance on each construction, so a new object already carries the stored client
 * id. The Parcel round trip then replaces it with the sent value.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

public class AiaccLibSubscriptionTermPrm implements Parcelable
{
	/** アクセスURL*/
	public String kURL = "";
	
	/** 処理結果 */
	public int usRsltCd = 0;
	
	/** 更新区分*/
	public	int usUpdKind = 0;
		
	/** トークン*/
	public String kToken = "";
		
	/** CLI ID*/
	public String kCliId = (String)AppPrefs.instance.getPref("client_id", "");
		
	/** E-MAIL*/
	public String kEmail = "";
	
	/** 端末ユーザ名 */
	public String kUserName = "";
	
	public String getkCliId() {
		return kCliId;
	}

	public void setkCliId(String kCliId) {
		this.kCliId = kCliId;
	}

	public String getkEmail() {
		return kEmail;
	}

	public void setkEmail(String kEmail) {
		this.kEmail = kEmail;
	}

	public String getkToken() {
		return kToken;
	}

	public void setkToken(String kToken) {
		this.kToken = kToken;
	}

	public String getkURL() {
		return kURL;
	}

	public void setkURL(String kURL) {
		this.kURL = kURL;
	}

	public int getusRsltCd() {
		return usRsltCd;
	}

	public void setusRsltCd(int usRsltCd) {
		this.usRsltCd = usRsltCd;
	}

	public int getusUpdKind() {
		return usUpdKind;
	}

	public void setusUpdKind(int usUpdKind) {
		this.usUpdKind = usUpdKind;
	}

	public String getkUserName(){
		return kUserName;
	}
	
	public void setkUserName(String kUserName){
		this.kUserName = kUserName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor field for field. Both ints sit between the
		// URL and the token.
		dest.writeString(this.kURL);
		dest.writeInt(this.usRsltCd);
		dest.writeInt(this.usUpdKind);
		dest.writeString(this.kToken);
		dest.writeString(this.kCliId);
		dest.writeString(this.kEmail);
		dest.writeString(this.kUserName);
	}
	
	/**
	 * kCliId already holds the client_id preference here (or "" if the stored value is empty), and
	 * the cast to String needs the stored value to be a String.
	 */
	public AiaccLibSubscriptionTermPrm() {
	}

	/**
	 * Reads the seven written fields in write order.
	 */
	private AiaccLibSubscriptionTermPrm(Parcel in) {
		// The kCliId initializer has already queried AppPrefs before this line. Its result is
		// overwritten by the fifth value read.
		this.kURL = in.readString();
		this.usRsltCd = in.readInt();
		this.usUpdKind = in.readInt();
		this.kToken = in.readString();
		this.kCliId = in.readString();
		this.kEmail = in.readString();
		this.kUserName = in.readString();
	}

	/**
	 * Android calls createFromParcel through this field. newArray only allocates a null-filled
	 * array.
	 */
	public static final Parcelable.Creator<AiaccLibSubscriptionTermPrm> CREATOR = new Parcelable.Creator<AiaccLibSubscriptionTermPrm>() {
		@Override
		public AiaccLibSubscriptionTermPrm createFromParcel(Parcel source) {
			return new AiaccLibSubscriptionTermPrm(source);
		}

		@Override
		public AiaccLibSubscriptionTermPrm[] newArray(int size) {
			return new AiaccLibSubscriptionTermPrm[size];
		}
	};
	
	
	
}
