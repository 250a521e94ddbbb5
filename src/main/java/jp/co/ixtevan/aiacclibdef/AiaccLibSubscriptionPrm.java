/*
 * Keeps subscription data (an access URL, a terminal kind, a result code, a user id, a token, a
 * receipt and a signature) in public fields with direct accessors, and parcels them. The write and
 * read order is one string, two ints, then four strings, and writeToParcel and the private Parcel
 * constructor must match it. CREATOR connects Android's unparceling to that constructor.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibSubscriptionPrm implements Parcelable
{
	/** アクセスURL*/
	public String kURL="";
	
	/** 端末種別 */
	public int usTermKind = 1;
	
	/** 処理結果 */
	public int usRsltCd = 0;
	
	/** 端末ユーザーID */
	public String kSub= "" ;
	
	/** トークン */
	public String kToken= "" ;
	
	/** Receipt */
	public String kReceipt = "";
	
	/** Signature */
	public String kSign = "";

	public String getkReceipt() {
		return kReceipt;
	}

	public void setkReceipt(String kReceipt) {
		this.kReceipt = kReceipt;
	}

	public String getkSign() {
		return kSign;
	}

	public void setkSign(String kSign) {
		this.kSign = kSign;
	}

	public String getkSub() {
		return kSub;
	}

	public void setkSub(String kSub) {
		this.kSub = kSub;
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

	public int getusTermKind() {
		return usTermKind;
	}

	public void setusTermKind(int usTermKind) {
		this.usTermKind = usTermKind;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Reading uses this same sequence, so any new field must be added at the matching position
		// on both sides.
		dest.writeString(this.kURL);
		dest.writeInt(this.usTermKind);
		dest.writeInt(this.usRsltCd);
		dest.writeString(this.kSub);
		dest.writeString(this.kToken);
		dest.writeString(this.kReceipt);
		dest.writeString(this.kSign);
	}

	/**
	 * Only usTermKind starts non-zero, at 1. The other ints start at 0 and the strings empty.
	 */
	public AiaccLibSubscriptionPrm() {
	}

	/**
	 * Overwrites every field, including usTermKind, so the default of 1 does not survive
	 * unparceling. Strings written as null come back null.
	 */
	private AiaccLibSubscriptionPrm(Parcel in) {
		this.kURL = in.readString();
		this.usTermKind = in.readInt();
		this.usRsltCd = in.readInt();
		this.kSub = in.readString();
		this.kToken = in.readString();
		this.kReceipt = in.readString();
		this.kSign = in.readString();
	}
	/**
	 * Android uses this field to rebuild instances. newArray gives an array of nulls.
	 */
	public static final Parcelable.Creator<AiaccLibSubscriptionPrm> CREATOR = new Parcelable.Creator<AiaccLibSubscriptionPrm>() {
		@Override
		public AiaccLibSubscriptionPrm createFromParcel(Parcel source) {
			return new AiaccLibSubscriptionPrm(source);
		}

		@Override
		public AiaccLibSubscriptionPrm[] newArray(int size) {
			return new AiaccLibSubscriptionPrm[size];
		}
	};
}
