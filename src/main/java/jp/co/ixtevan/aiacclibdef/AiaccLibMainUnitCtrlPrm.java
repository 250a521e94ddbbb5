/*
 * Carries a main unit operation message: client id and send and reply topics taken from AppPrefs,
 * a result code, and three further int codes nStsCd, nCmrOprTp and nRepMsgId. All seven fields are
 * plain values moved into and out of a Parcel in one fixed order.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

/**
 * 主装置操作のパラメータクラス
 */
public class AiaccLibMainUnitCtrlPrm implements Parcelable {
	/**
	 * These preference reads run for every instance, including those rebuilt from a Parcel, whose
	 * values replace them; a non-String stored value makes the cast throw ClassCastException.
	 */
	public String kCliId = (String) AppPrefs.instance.getPref("client_id", "");

	public int nRsltCd = 0;

	public String kSndHRC = (String) AppPrefs.instance.getPref("send_topic", "");

	public String kReplyHRC = (String) AppPrefs.instance.getPref("recv_topic", "");

	public int nStsCd = 0;

	public int nCmrOprTp = 0;

	public int nRepMsgId = 0;

	public AiaccLibMainUnitCtrlPrm() {
	}

	/**
	 * Reads string, int, string, string, then the three codes; adding a field means inserting it
	 * at the matching position in both this constructor and writeToParcel.
	 */
	private AiaccLibMainUnitCtrlPrm(Parcel in) {
		kCliId = in.readString();
		nRsltCd = in.readInt();
		kSndHRC = in.readString();
		kReplyHRC = in.readString();
		nStsCd = in.readInt();
		nCmrOprTp = in.readInt();
		nRepMsgId = in.readInt();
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

	public int getnStsCd() {
		return nStsCd;
	}

	public int getnCmrOprTp() {
		return nCmrOprTp;
	}

	public int getnRepMsgId() {
		return nRepMsgId;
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

	public void setnStsCd(int _nStsCd) {
		nStsCd = _nStsCd;
	}

	public void setnCmrOprTp(int _nCmrOprTp) {
		nCmrOprTp = _nCmrOprTp;
	}

	public void setnRepMsgId(int _nRepMsgId) {
		nRepMsgId = _nRepMsgId;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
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
		dest.writeInt(this.nStsCd);
		dest.writeInt(this.nCmrOprTp);
		dest.writeInt(this.nRepMsgId);
	}

	public static final Parcelable.Creator<AiaccLibMainUnitCtrlPrm> CREATOR = new Parcelable.Creator<AiaccLibMainUnitCtrlPrm>() {
		public AiaccLibMainUnitCtrlPrm createFromParcel(Parcel in) {
			return new AiaccLibMainUnitCtrlPrm(in);
		}

		public AiaccLibMainUnitCtrlPrm[] newArray(int size) {
			return new AiaccLibMainUnitCtrlPrm[size];
		}
	};
}
