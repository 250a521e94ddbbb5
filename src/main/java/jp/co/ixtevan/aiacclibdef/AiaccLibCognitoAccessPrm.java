/*
 * Holds a URL, a client id, a result code and four strings for a user pool id, an app client id,
 * an app secret and a region, and carries them across Android Parcels. Only kCliId gets a starting
 * value from preferences, through AppPrefs under client_id; the other fields start empty or zero.
 * The Parcel constructor does not call the no-argument one, so reading a parcel never touches
 * preferences.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

public class AiaccLibCognitoAccessPrm implements Parcelable{
    public String kURL;
    public String kCliId;
    public int usRsltCd;
    public String kUserPoolId;
    public String kAppCliId;
    public String kAppSecret;
    public String kRegion;

    public AiaccLibCognitoAccessPrm(){
        kURL = "";
        // The preference value is cast to String, so a value of another type under client_id
        // throws ClassCastException.
        kCliId = (String) AppPrefs.instance.getPref("client_id", "");
        usRsltCd = 0;
        kUserPoolId = "";
        kAppCliId = "";
        kAppSecret = "";
        kRegion = "";
    }

    public String getkAppCliId() {
        return kAppCliId;
    }

    public String getkAppSecret() {
        return kAppSecret;
    }

    public String getkCliId() {
        return kCliId;
    }

    public String getkRegion() {
        return kRegion;
    }

    public String getkURL() {
        return kURL;
    }

    public String getkUserPoolId() {
        return kUserPoolId;
    }

    public int getusRsltCd() {
        return usRsltCd;
    }

    public void setkAppCliId(String kAppCliId) {
        this.kAppCliId = kAppCliId;
    }

    public void setkAppSecret(String kAppSecret) {
        this.kAppSecret = kAppSecret;
    }

    public void setkCliId(String kCliId) {
        this.kCliId = kCliId;
    }

    public void setkRegion(String kRegion) {
        this.kRegion = kRegion;
    }

    public void setkURL(String kURL) {
        this.kURL = kURL;
    }

    public void setkUserPoolId(String kUserPoolId) {
        this.kUserPoolId = kUserPoolId;
    }

    public void setusRsltCd(int usRsltCd) {
        this.usRsltCd = usRsltCd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel keeps no field names, so the constructor below must read in exactly this order:
        // URL, client id, result code, pool id, app client id, secret, region.
        dest.writeString(kURL);
        dest.writeString(kCliId);
        dest.writeInt(usRsltCd);
        dest.writeString(kUserPoolId);
        dest.writeString(kAppCliId);
        dest.writeString(kAppSecret);
        dest.writeString(kRegion);
    }

    /**
     * Reads by position only; a mismatch with writeToParcel puts values into the wrong fields.
     */
    private AiaccLibCognitoAccessPrm(Parcel in){
        kURL = in.readString();
        kCliId = in.readString();
        usRsltCd = in.readInt();
        kUserPoolId = in.readString();
        kAppCliId = in.readString();
        kAppSecret = in.readString();
        kRegion = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it unmarshals the class, for example
     * through readParcelable.
     */
    public static final Parcelable.Creator<AiaccLibCognitoAccessPrm> CREATOR =
            new Parcelable.Creator<AiaccLibCognitoAccessPrm>(){

                @Override
                public AiaccLibCognitoAccessPrm createFromParcel(Parcel source) {
                    return new AiaccLibCognitoAccessPrm(source);
                }

                @Override
                public AiaccLibCognitoAccessPrm[] newArray(int size) {
                    return new AiaccLibCognitoAccessPrm[size];
                }
            };
}
