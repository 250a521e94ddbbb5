/*
 * Carries a key status message: client id, send and reply topics from AppPrefs, a result code, an
 * entry count and two parallel int arrays for key type and key status. The array accessors copy on
 * both get and set, and the Parcel form writes each array with its length so the size survives the
 * round trip.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

/**
 * 鍵状態のパラメータクラス
 */
public class AiaccLibLockedStsDtPrm implements Parcelable {
	public String kCliId = (String) AppPrefs.instance.getPref("client_id", "");

	public int nRsltCd = 0;

	public String kSndHRC = (String) AppPrefs.instance.getPref("send_topic", "");

	public String kReplyHRC = (String) AppPrefs.instance.getPref("recv_topic", "");

	public int nEntNum = 0;

	/**
	 * Both arrays start with two zero slots; nothing here ties nEntNum to the array lengths, so
	 * keep the three consistent when filling them.
	 */
	public int[] anEntKyTp = new int[2];

	public int[] anEntKySts = new int[2];

	public AiaccLibLockedStsDtPrm() {
	}

	private AiaccLibLockedStsDtPrm(Parcel in) {
		kCliId = in.readString();
		nRsltCd = in.readInt();
		kSndHRC = in.readString();
		kReplyHRC = in.readString();
		nEntNum = in.readInt();
		// createIntArray reads the length written by writeIntArray, so rebuilt arrays take the
		// sender's lengths rather than the default two.
		anEntKyTp = in.createIntArray();
		anEntKySts = in.createIntArray();
	}

	public String getkCliId() {
		return kCliId;
	}

	public int getnRsltCd() {
		return nRsltCd;
	}

	public String getkSndHRC() {
		return kSndHRC;
	}

	public String getkReplyHRC() {
		return kReplyHRC;
	}

	public int getnEntNum() {
		return nEntNum;
	}

	// キーの種別を返す
	public int[] getAnEntKyTp() {
		// Returns a copy, so writes into the result do not reach this object; the public field
		// itself can still be assigned directly.
		if (anEntKyTp == null)
			return null;
		return anEntKyTp.clone();
	}

	// キーの状態を返す
	public int[] getAnEntKySts() {
		if (anEntKySts == null)
			return null;
		return anEntKySts.clone();
	}

	public void setkCliId(String _kCliId) {
		kCliId = _kCliId;
	}

	public void setnRsltCd(int _nRsltCd) {
		nRsltCd = _nRsltCd;
	}

	public void setkSndHRC(String _kSndHRC) {
		kSndHRC = _kSndHRC;
	}

	public void setkReplyHRC(String _kReplyHRC) {
		kReplyHRC = _kReplyHRC;
	}

	public void setnEntNum(int _nEntNum) {
		nEntNum = _nEntNum;
	}

	// キーの種別を入れる
	public void setAnEntKyTp(int[] _anEntKyTp) {
		// Stores a copy, so later changes to the caller's array are not seen here; null clears the
		// field.
		if (_anEntKyTp == null) {
			anEntKyTp = null;
		} else {
			anEntKyTp = _anEntKyTp.clone();
		}
	}

	// キーの状態を入れる
	public void setAnEntKySts(int[] _anEntKySts) {
		if (_anEntKySts == null) {
			anEntKySts = null;
		} else {
			anEntKySts = _anEntKySts.clone();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.kCliId);
		dest.writeInt(this.nRsltCd);
		dest.writeString(this.kSndHRC);
		dest.writeString(this.kReplyHRC);
		dest.writeInt(this.nEntNum);
		dest.writeIntArray(this.anEntKyTp);
		dest.writeIntArray(this.anEntKySts);
	}

	public static final Parcelable.Creator<AiaccLibLockedStsDtPrm> CREATOR = new Parcelable.Creator<AiaccLibLockedStsDtPrm>() {
		public AiaccLibLockedStsDtPrm createFromParcel(Parcel in) {
			return new AiaccLibLockedStsDtPrm(in);
		}

		public AiaccLibLockedStsDtPrm[] newArray(int size) {
			return new AiaccLibLockedStsDtPrm[size];
		}
	};
}
