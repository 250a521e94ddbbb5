/*
 * Holds four text settings for an MQTT connection (server URL, client certificate, private key and
 * terminal ID) and carries them across an Android Parcel. writeToParcel and the private Parcel
 * constructor move the fields in the same order, so the two must be changed together.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AIACC Mqtt Info.
 */
public class AiaccLibMqttPrm implements Parcelable {

    public AiaccLibMqttPrm() {
    }
    public static final Creator<AiaccLibMqttPrm> CREATOR = new Creator<AiaccLibMqttPrm>() {
        public AiaccLibMqttPrm createFromParcel(Parcel in) {
            return new AiaccLibMqttPrm(in);
        }

        public AiaccLibMqttPrm[] newArray(int size) {
            return new AiaccLibMqttPrm[size];
        }
    };

    public String kServerUrl="";//Mqqtサーバーのアドレス//
    public String kClientCert= "";//クライアント証明書//
    public String kPrivateKey= "";//秘密鍵//
    public String kCliId="";//端末のID//

    public String getkCliId(){
        return kCliId;
    }
    public String getkClientCert(){
        return kClientCert;
    }
    public String getkPrivateKey(){
        return kPrivateKey;
    }
    public String getkServerUrl(){
        return kServerUrl;
    }

    public void setkClientCert(String kClientCert){
        this.kClientCert= kClientCert;
    }
    /**
     * Unlike the other setters, this one's name does not match its field: it writes kCliId, which
     * is the value getkCliId returns and the last string written to the parcel.
     */
    public void setkClientID(String kCliId){
        this.kCliId= kCliId;
    }
    public void setkPrivateKey(String kPrivateKey){
        this.kPrivateKey= kPrivateKey;
    }
    public void setkServerUrl(String kServerUrl){
        this.kServerUrl= kServerUrl;
    }
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.kServerUrl);
        dest.writeString(this.kClientCert);
        dest.writeString(this.kPrivateKey);
        dest.writeString(this.kCliId);
    }

    private AiaccLibMqttPrm(Parcel in) {
        // Reads the strings in the exact order writeToParcel wrote them: URL, certificate, key,
        // then ID.
        this.kServerUrl = in.readString();
        this.kClientCert = in.readString();
        this.kPrivateKey = in.readString();
        this.kCliId = in.readString();
    }
}
