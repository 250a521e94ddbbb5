/*
 * Plain mutable holder for six strings: a device private key and certificate, a fingerprint, a
 * common name, a user fragment and a password. Each field is public, and its getter and setter
 * read or replace it directly with no checks. Unlike the other holders in this package, it does
 * not implement Parcelable.
 */
package jp.co.ixtevan.aiamedlibdef;

public class AiaMedLibDtlsInfo {

    /**
     * No field has an initializer, so each getter returns null until the matching setter is
     * called.
     */
    public String
    sDevicePrivateKey;      /** 端末の秘密鍵*/
    public String
    sDeviceCertificate;     /** 端末の証明証*/
    public String
    sFingerprint;           /** フィンガープリント*/
    public String
    sCommonName;            /** コモンネーム*/
    public String
    sUserFragment;          /** ユーザーフラグメント*/
    public String
    sPassword;              /** パスワード*/

    public String getsCommonName() {
        return sCommonName;
    }

    public String getsDeviceCertificate() {
        return sDeviceCertificate;
    }

    public String getsDevicePrivateKey() {
        return sDevicePrivateKey;
    }

    public String getsFingerprint() {
        return sFingerprint;
    }

    public String getsPassword() {
        return sPassword;
    }

    public String getsUserFragment() {
        return sUserFragment;
    }

    public void setsCommonName(String sCommonName) {
        this.sCommonName = sCommonName;
    }

    public void setsDeviceCertificate(String sDeviceCertificate) {
        this.sDeviceCertificate = sDeviceCertificate;
    }

    public void setsDevicePrivateKey(String sDevicePrivateKey) {
        this.sDevicePrivateKey = sDevicePrivateKey;
    }

    public void setsFingerprint(String sFingerprint) {
        this.sFingerprint = sFingerprint;
    }

    public void setsPassword(String sPassword) {
        this.sPassword = sPassword;
    }

    public void setsUserFragment(String sUserFragment) {
        this.sUserFragment = sUserFragment;
    }

}
