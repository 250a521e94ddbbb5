/*
 * Describes one terminal with five int codes, a two-slot name array and a camera status, and
 * parcels it. The name array is written with its length in front, and the constructor reads that
 * count back into the existing two-slot array. A parcel can therefore carry at most two names.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibTermDtPrm implements Parcelable
{
	/** 処理区分*/
	public int nProcFlg = 0;
	
	/** 端末属性*/
	public int nTermProp = 0;
	
	/** 端末種別*/
	public int nTermKind = 0;
	
	/** 端末インデックス*/
	public int nTermID = 0;
	
	/** 端末名称*/
	public String[] akTermName = new String[2];
	
	/** カメラ状態*/
	public int nCmrSts = 0;
	
	public int nEntKyTp = 0;

	public String[] getAkTermName() {
		// Returns a copy of the array, so changing the result does not change the stored names. A
		// null field gives null.
		return (akTermName == null ? null : akTermName.clone());
	}

	public void setAkTermName(String strString , int nIndex) {
		// nIndex must be 0 or 1, the bounds of the two-slot array. Any other index throws
		// ArrayIndexOutOfBoundsException.
		this.akTermName[nIndex] = strString;
	}

	public int getnCmrSts() {
		return nCmrSts;
	}

	public void setnCmrSts(int nCmrSts) {
		this.nCmrSts = nCmrSts;
	}

	public int getnEntKyTp() {
		return nEntKyTp;
	}

	public void setnEntKyTp(int nEntKyTp) {
		this.nEntKyTp = nEntKyTp;
	}

	public int getnProcFlg() {
		return nProcFlg;
	}

	public void setnProcFlg(int nProcFlg) {
		this.nProcFlg = nProcFlg;
	}

	public int getnTermID() {
		return nTermID;
	}

	public void setnTermID(int nTermID) {
		this.nTermID = nTermID;
	}

	public int getnTermKind() {
		return nTermKind;
	}

	public void setnTermKind(int nTermKind) {
		this.nTermKind = nTermKind;
	}

	public int getnTermProp() {
		return nTermProp;
	}

	public void setnTermProp(int nTermProp) {
		this.nTermProp = nTermProp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.nProcFlg);
		dest.writeInt(this.nTermProp);
		dest.writeInt(this.nTermKind);
		dest.writeInt(this.nTermID);
		// The length goes in before the names so the reader knows how many strings follow. With
		// the default array this writes 2 and then two strings, which may be null.
		dest.writeInt(this.akTermName.length);
		for (String arg : this.akTermName)
		{
			dest.writeString(arg);
		}
		dest.writeInt(this.nCmrSts);
		dest.writeInt(this.nEntKyTp);
	}

	public AiaccLibTermDtPrm() {
	}

	private AiaccLibTermDtPrm(Parcel in) {
		this.nProcFlg = in.readInt();
		this.nTermProp = in.readInt();
		this.nTermKind = in.readInt();
		this.nTermID = in.readInt();
		// The count read here indexes into the existing two-slot array. A count of 2 fills both
		// slots, a count of 1 leaves slot 1 null, and a count above 2 throws
		// ArrayIndexOutOfBoundsException.
		int length = in.readInt();
		for(int i = 0; i < length; i ++)
		{
			this.akTermName[i] = in.readString();
		}
		// These two ints come after the names in the stream, so the loop must consume exactly the
		// number of names written first.
		this.nCmrSts = in.readInt();
		this.nEntKyTp = in.readInt();
	}

	public static final Parcelable.Creator<AiaccLibTermDtPrm> CREATOR = new Parcelable.Creator<AiaccLibTermDtPrm>() {
		@Override
		public AiaccLibTermDtPrm createFromParcel(Parcel source) {
			return new AiaccLibTermDtPrm(source);
		}

		@Override
		public AiaccLibTermDtPrm[] newArray(int size) {
			return new AiaccLibTermDtPrm[size];
		}
	};
	
	
}
