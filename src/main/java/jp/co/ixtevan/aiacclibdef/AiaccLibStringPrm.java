/*
 * Holds a text body and a length, and parcels them as an int and then a string. The two setters
 * fill them differently: one cuts the given buffer down to a given length, the other stores the
 * whole string and takes its length.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 汎用呼出・更新データ<br>
 */
public class AiaccLibStringPrm implements Parcelable
{
	/** 文字列長 */
	public int nLength;

	/** 文字情報本体 */
	public String strBody;

	public String getStrBody()
	{
		return strBody;
	}

	public int getnLength()
	{
		return nLength;
	}

	/**
	 * データを設定する
	 * @param nLength 文字列の長さ
	 * @param kBuffer バッファ
	 */
	public void setAiaccLibStringPrm(int nLength, String kBuffer)
	{
		this.nLength = nLength;
		if (kBuffer != null)
		{
			// nLength must lie between 0 and kBuffer.length(). For example, 3 with "abcdef" stores
			// "abc", while 7 with the same buffer throws StringIndexOutOfBoundsException.
			this.strBody = kBuffer.substring(0, nLength);
		}
		else
		{
			// With a null buffer the body becomes empty, but nLength keeps the passed value.
			this.strBody = "";
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.nLength);
		dest.writeString(this.strBody);
	}

	public AiaccLibStringPrm() {
		this.nLength = 0;
		this.strBody = "";
	}

	public void setAiaccLibStringPrm(String string){
		
		// Both fields are reset first, so a null argument leaves an empty body and length 0.
		this.strBody = "";
		nLength = 0;
	
		if(string != null){
			this.strBody = string;
			// The length always follows the stored string here: "hello" gives nLength 5.
			nLength = strBody.length();
		}
		
	}
	
	private AiaccLibStringPrm(Parcel in) {
		this.nLength = in.readInt();
		this.strBody = in.readString();
	}

	public static final Parcelable.Creator<AiaccLibStringPrm> CREATOR = new Parcelable.Creator<AiaccLibStringPrm>() {
		@Override
		public AiaccLibStringPrm createFromParcel(Parcel source) {
			return new AiaccLibStringPrm(source);
		}

		@Override
		public AiaccLibStringPrm[] newArray(int size) {
			return new AiaccLibStringPrm[size];
		}
	};
}
