/*
 * Pairs a schedule id with a stop-date string and parcels them as one int followed by one string.
 * The private Parcel constructor reads them back in that order through CREATOR.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibStopSchedDtPrm implements Parcelable
{
	/** スケジュールID */
	public int nSchedId = 0;
	
	/** 特定文字 スケジュール停止日時 */
	public String kStopDate = "";

	public int getnSchedId() {
		return nSchedId;
	}

	public void setnSchedId(int nSchedId) {
		this.nSchedId = nSchedId;
	}

	public String getkStopDate() {
		return kStopDate;
	}

	public void setkStopDate(String kStopDate) {
		this.kStopDate = kStopDate;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads the int and then the string. Swapping these two lines alone
		// would break unparceling.
		dest.writeInt(this.nSchedId);
		dest.writeString(this.kStopDate);
	}

	public AiaccLibStopSchedDtPrm() {
	}

	/**
	 * Restores the two values in write order. A stop date written as null returns as null.
	 */
	private AiaccLibStopSchedDtPrm(Parcel in) {
		this.nSchedId = in.readInt();
		this.kStopDate = in.readString();
	}

	public static final Parcelable.Creator<AiaccLibStopSchedDtPrm> CREATOR = new Parcelable.Creator<AiaccLibStopSchedDtPrm>() {
		@Override
		public AiaccLibStopSchedDtPrm createFromParcel(Parcel source) {
			return new AiaccLibStopSchedDtPrm(source);
		}

		@Override
		public AiaccLibStopSchedDtPrm[] newArray(int size) {
			return new AiaccLibStopSchedDtPrm[size];
		}
	};

	
	
	
}
