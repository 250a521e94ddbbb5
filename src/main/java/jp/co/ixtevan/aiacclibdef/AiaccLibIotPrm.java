/*
 * Holds a server URL, a client certificate and a private key as strings in one Parcelable, each
 * empty by default and written and read back in that same order.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibIotPrm implements Parcelable {
	public String kServerUrl = "";

	public String kClientCert = "";

	public String kPrivateKey = "";

	public AiaccLibIotPrm() {
	}

	/**
	 * The read order must match writeToParcel; unlike the endpoint and status classes, no
	 * preference values are loaded, so every field comes from the setters or the Parcel.
	 */
	private AiaccLibIotPrm(Parcel in) {
		kServerUrl = in.readString();
		kClientCert = in.readString();
		kPrivateKey = in.readString();
	}

	public String getkServerUrl() {
		return kServerUrl;
	}

	public String getkClientCert() {
		return kClientCert;
	}

	public String getkPrivateKey() {
		return kPrivateKey;
	}

	public void setkServerUrl(String _kServerUrl) {
		kServerUrl = _kServerUrl;
	}

	public void setkClientCert(String _kClientCert) {
		kClientCert = _kClientCert;
	}

	public void setkPrivateKey(String _kPrivateKey) {
		kPrivateKey = _kPrivateKey;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.kServerUrl);
		dest.writeString(this.kClientCert);
		dest.writeString(this.kPrivateKey);
	}

	public static final Parcelable.Creator<AiaccLibIotPrm> CREATOR = new Parcelable.Creator<AiaccLibIotPrm>() {
		public AiaccLibIotPrm createFromParcel(Parcel in) {
			return new AiaccLibIotPrm(in);
		}

		public AiaccLibIotPrm[] newArray(int size) {
			return new AiaccLibIotPrm[size];
		}
	};
}
