/*
 * Holds SRTP client and server keys as raw byte arrays and parcels them for transfer between
 * Android components. Getters return and setters store the array references themselves, so a
 * caller that later changes an array changes the key held here.
 */
package jp.co.ixtevan.aiamedlibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaMedLibSrtpKeyPrm implements Parcelable {

    public byte[] sSrtpClientKey;    /** SRTPクライアントキー*/
    public byte[] sSrtpServerKey;    /** SRTPサーバキー*/

    public byte[] getsSrtpClientKey() {
        return sSrtpClientKey;
    }

    public byte[] getsSrtpServerKey() {
        return sSrtpServerKey;
    }

    public void setsSrtpClientKey(byte[] sSrtpClientKey) {
        this.sSrtpClientKey = sSrtpClientKey;
    }

    public void setsSrtpServerKey(byte[] sSrtpServerKey) {
        this.sSrtpServerKey = sSrtpServerKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as length -1 and createByteArray returns null for it, so null
        // keys survive a round trip.
        dest.writeByteArray(sSrtpClientKey);
        dest.writeByteArray(sSrtpServerKey);
    }

    public AiaMedLibSrtpKeyPrm() {
    }

    private AiaMedLibSrtpKeyPrm(Parcel src) {
        sSrtpClientKey = src.createByteArray();
        sSrtpServerKey = src.createByteArray();
    }

    public static final Parcelable.Creator<AiaMedLibSrtpKeyPrm> CREATOR = new Parcelable.Creator<AiaMedLibSrtpKeyPrm>() {
        @Override
        public AiaMedLibSrtpKeyPrm createFromParcel(Parcel in) {
            return new AiaMedLibSrtpKeyPrm(in);
        }

        @Override
        public AiaMedLibSrtpKeyPrm[] newArray(int size) {
            return new AiaMedLibSrtpKeyPrm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
