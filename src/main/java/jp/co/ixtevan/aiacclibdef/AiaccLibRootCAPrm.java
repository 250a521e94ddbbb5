/*
 * Wraps one certificate data string so it can pass through an Android Parcel.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibRootCAPrm implements Parcelable {

	public String kCertDt = "";
  
    /**
     * Reads back the one string that writeToParcel writes.
     */
    private AiaccLibRootCAPrm(Parcel in){
    	kCertDt = in.readString();
    }
    
    public static final Parcelable.Creator<AiaccLibRootCAPrm> CREATOR = new Parcelable.Creator<AiaccLibRootCAPrm>() {
        public AiaccLibRootCAPrm createFromParcel(Parcel in) {
            return new AiaccLibRootCAPrm(in);
        }

        public AiaccLibRootCAPrm[] newArray(int size) {
            return new AiaccLibRootCAPrm[size];
        }
    };

	public String getkCertDt() {
		return this.kCertDt;
	}

	public void setkCertDt(String kCertDt) {
		this.kCertDt = kCertDt;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(kCertDt);
	}

    /**
     * kCertDt stays empty until setkCertDt is called.
     */
    public AiaccLibRootCAPrm(){
    }

}
