/*
 * Carries the data of one schedule-notify exchange (client id, send and reply topic strings, a
 * result code, a status, a schedule id and a notify date string) and lets it travel inside an
 * Android Parcel. The getters and setters touch the public fields directly. writeToParcel and the
 * private Parcel constructor must agree on one fixed order: three strings, three ints, then one
 * string.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * スケジュール通知設定で使用する構造体<br>
 */
public class AiaccLibSetSchedNotifyPrm implements Parcelable {
	/** Client ID */
	public String kCliId = "";

	/** 送信トピック */
	public String kSndHRC = "";

	/** 受信トピック */
	public String kReplyHRC = "";

	/** 処理結果 */
	public int nRsltCd = 0;

	/** スケジュールステータス */
	public int nSts = 0;

	/** スケジュールID */
	public int nSchedId = 0;

	/** 発報日時 */
	public String kNotifyDate = "";

	public String getkCliId() {
		return kCliId;
	}

	/**
	 * Client IDを設定する
	 * 
	 * @param kCliId
	 */
	public void setkCliId(String kCliId) {
		this.kCliId = kCliId;
	}

	public String getkNotifyDate() {
		return kNotifyDate;
	}

	public String getkReplyHRC() {
		return kReplyHRC;
	}

	public String getkSndHRC() {
		return kSndHRC;
	}

	public int getnRsltCd() {
		return nRsltCd;
	}

	public int getnSchedId() {
		return nSchedId;
	}

	public int getnSts() {
		return nSts;
	}

	/**
	 * 発報日時を設定する
	 * 
	 * @param kNotifyDate
	 */
	public void setkNotifyDate(String kNotifyDate) {
		this.kNotifyDate = kNotifyDate;
	}

	/**
	 * 受信トピックを設定する
	 * 
	 * @param kReplyHRC
	 */
	public void setkReplyHRC(String kReplyHRC) {
		this.kReplyHRC = kReplyHRC;
	}

	/**
	 * 送信トピックを設定する
	 * 
	 * @param kSndHRC
	 */
	public void setkSndHRC(String kSndHRC) {
		this.kSndHRC = kSndHRC;
	}

	/**
	 * 処理結果を設定する
	 * 
	 * @param nRsltCd
	 */
	public void setnRsltCd(int nRsltCd) {
		this.nRsltCd = nRsltCd;
	}

	/**
	 * スケジュールIDを設定する
	 * 
	 * @param nSchedId
	 */
	public void setnSchedId(int nSchedId) {
		this.nSchedId = nSchedId;
	}

	/**
	 * スケジュールステータスを設定する
	 * 
	 * @param nSts
	 */
	public void setnSts(int nSts) {
		this.nSts = nSts;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order written here is the order the Parcel constructor reads back. Changing one side
		// alone shifts every later value.
		dest.writeString(this.kCliId);
		dest.writeString(this.kSndHRC);
		dest.writeString(this.kReplyHRC);
		dest.writeInt(this.nRsltCd);
		dest.writeInt(this.nSts);
		dest.writeInt(this.nSchedId);
		dest.writeString(this.kNotifyDate);
	}

	/**
	 * Leaves the strings empty and the ints at 0 until the setters or direct field writes fill
	 * them.
	 */
	public AiaccLibSetSchedNotifyPrm() {
	}

	/**
	 * Reads by position, mirroring writeToParcel exactly. A null string that was written is
	 * restored as null.
	 */
	private AiaccLibSetSchedNotifyPrm(Parcel in) {
		this.kCliId = in.readString();
		this.kSndHRC = in.readString();
		this.kReplyHRC = in.readString();
		this.nRsltCd = in.readInt();
		this.nSts = in.readInt();
		this.nSchedId = in.readInt();
		this.kNotifyDate = in.readString();
	}

	/**
	 * Android calls createFromParcel through this field to rebuild an instance. newArray only
	 * makes a null-filled array.
	 */
	public static final Parcelable.Creator<AiaccLibSetSchedNotifyPrm> CREATOR = new Parcelable.Creator<AiaccLibSetSchedNotifyPrm>() {
		@Override
		public AiaccLibSetSchedNotifyPrm createFromParcel(Parcel source) {
			return new AiaccLibSetSchedNotifyPrm(source);
		}

		@Override
		public AiaccLibSetSchedNotifyPrm[] newArray(int size) {
			return new AiaccLibSetSchedNotifyPrm[size];
		}
	};

}
