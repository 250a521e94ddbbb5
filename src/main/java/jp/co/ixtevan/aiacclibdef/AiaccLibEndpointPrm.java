/*
 * Carries a client id, send and reply topic names, a result code and token text as one Android
 * Parcelable, so the whole set can travel in an Intent or Bundle. New instances take the id and
 * both topics from AppPrefs, while the Parcel constructor and writeToParcel move all five fields
 * in one fixed order.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

/**
 * エンドポイント情報のパラメータクラス
 */
public class AiaccLibEndpointPrm implements Parcelable {
	/**
	 * These three preference reads run for every instance, including ones rebuilt from a Parcel,
	 * whose values then overwrite them; the cast throws ClassCastException if the stored
	 * preference is not a String.
	 */
	public String kCliId = (String) AppPrefs.instance.getPref("client_id", "");

	public int nRsltCd = 0;

	public String kSndHRC = (String) AppPrefs.instance.getPref("send_topic", "");

	public String kReplyHRC = (String) AppPrefs.instance.getPref("recv_topic", "");

	public String kTokenInf = "";

	public AiaccLibEndpointPrm() {
	}

	/**
	 * Reads must mirror writeToParcel exactly (string, int, string, string, string); reordering
	 * either side shifts every later field.
	 */
	private AiaccLibEndpointPrm(Parcel in) {
		kCliId = in.readString();
		nRsltCd = in.readInt();
		kSndHRC = in.readString();
		kReplyHRC = in.readString();
		kTokenInf = in.readString();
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

	public String getkTokenInf() {
		return kTokenInf;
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

	public void setkTokenInf(String _kTokenInf) {
		kTokenInf = _kTokenInf;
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
		dest.writeString(this.kTokenInf);
	}

	public static final Parcelable.Creator<AiaccLibEndpointPrm> CREATOR = new Parcelable.Creator<AiaccLibEndpointPrm>() {
		public AiaccLibEndpointPrm createFromParcel(Parcel in) {
			return new AiaccLibEndpointPrm(in);
		}

		public AiaccLibEndpointPrm[] newArray(int size) {
			return new AiaccLibEndpointPrm[size];
		}
	};
}
