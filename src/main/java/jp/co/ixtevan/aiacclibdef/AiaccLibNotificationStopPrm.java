/*
 * Carries a stop-notification message across an Android Parcel: terminal ID, message ID and
 * kSndHRC. Both strings default to values read from app preferences.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

/**
 *  AIACC Notification Stop Info.
 */
public class AiaccLibNotificationStopPrm implements Parcelable {

	public AiaccLibNotificationStopPrm() {
	}

	public static final Creator<AiaccLibNotificationStopPrm> CREATOR = new Creator<AiaccLibNotificationStopPrm>() {
		public AiaccLibNotificationStopPrm createFromParcel(Parcel in) {
			return new AiaccLibNotificationStopPrm(in);
		}

		public AiaccLibNotificationStopPrm[] newArray(int size) {
			return new AiaccLibNotificationStopPrm[size];
		}
	};
	/**
	 * Field initializers run in every constructor, including the Parcel one, so AppPrefs.instance
	 * must be usable before any object is built. The cast throws ClassCastException if the stored
	 * "client_id" value is not a String. The Parcel constructor then overwrites both preference
	 * defaults.
	 */
	public String kCliId = (String) AppPrefs.instance.getPref("client_id", "");
	public int nMsgId = 0;
	public String kSndHRC = (String) AppPrefs.instance
			.getPref("send_topic", "");

	/**
	 * Get Message Id
	 * 
	 * @return
	 */
	public int getnMsgId() {
		return nMsgId;
	}

	/**
	 * Get terminal Id
	 * 
	 * @return
	 */
	public String getkCliId() {
		return kCliId;
	}

	/**
	 * Get Address
	 * 
	 * @return
	 */
	public String getkSndHRC() {
		return kSndHRC;
	}

	/**
	 * Set Message ID
	 * 
	 * 
	 * @param nMsgId
	 */
	public void setnMsgId(int nMsgId) {
		this.nMsgId = nMsgId;
	}

	/**
	 * Set Terminal ID
	 * 
	 * @param kCliId
	 */
	public void setkCliId(String kCliId) {
		this.kCliId = kCliId;
	}

	/**
	 * Set Address
	 * 
	 * @param kSndHRC
	 */
	public void setkSndHRC(String kSndHRC) {
		this.kSndHRC = kSndHRC;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.kCliId);
		dest.writeInt(this.nMsgId);
		dest.writeString(this.kSndHRC);
	}

	/**
	 * Reads in the same order writeToParcel writes: ID, message ID, then kSndHRC.
	 */
	private AiaccLibNotificationStopPrm(Parcel in) {
		this.kCliId = in.readString();
		this.nMsgId = in.readInt();
		this.kSndHRC = in.readString();
	}
}
