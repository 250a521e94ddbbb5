/*
 * Holds relay session parameters: this terminal's and the peer's client ids, a relay session id, a
 * result code, send and reply topics, and a nested AiaccLibMediaPrm with media connection details.
 * It can be flattened to a Parcel, cloned with a separate copy of the media object, or copied
 * field by field through setters by a constructor. The setkMediaConn_* setters forward to the
 * nested media object, so kMediaConn must be non-null when they run; every constructor creates one
 * before reading. Candidate strings are rebuilt by calling setkMediaConn_kCandiDate with indexes
 * starting at 0, which clears the old list first.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

public class AiaccLibRelayPrm implements Parcelable, Cloneable {

    /**
     * The default comes from AppPrefs at construction, and the Parcel constructor then overwrites
     * it.
     */
    public String kCliId = (String) AppPrefs.instance.getPref("client_id", "");//モニター端末 ClientID
    public String kCorCliId = "";
    public int nRelSess;    //リレーセッションID
    public int nRsltCd;    //処理結果
    public String kSndHRC;    //送信HRC
    public String kReplyHRC;    //返信対象HRC
    public AiaccLibMediaPrm kMediaConn;

    /**
     * Defaults are set first, then every field is replaced from the Parcel in the order
     * writeToParcel wrote them.
     */
    private AiaccLibRelayPrm(Parcel in) {
        nRelSess = 0;
        nRsltCd = 0;
        kSndHRC = (String) AppPrefs.instance.getPref("send_topic", "");
        kReplyHRC = (String) AppPrefs.instance.getPref("recv_topic", "");
        kMediaConn = new AiaccLibMediaPrm();

        kCliId = in.readString();
        kCorCliId = in.readString();
        nRelSess = in.readInt();
        nRsltCd = in.readInt();
        kSndHRC = in.readString();
        kReplyHRC = in.readString();
        // Reads the nested object through AiaccLibMediaPrm's CREATOR, found via its class loader.
        // This replaces the default created above.
        kMediaConn = in.readParcelable(AiaccLibMediaPrm.class.getClassLoader());
    }

    public static final Creator<AiaccLibRelayPrm> CREATOR = new Creator<AiaccLibRelayPrm>() {
        @Override
        public AiaccLibRelayPrm createFromParcel(Parcel in) {
            return new AiaccLibRelayPrm(in);
        }

        @Override
        public AiaccLibRelayPrm[] newArray(int size) {
            return new AiaccLibRelayPrm[size];
        }
    };

    @Override
    public AiaccLibRelayPrm clone(){
        AiaccLibRelayPrm ret = null;
        try {
            ret = (AiaccLibRelayPrm)super.clone();
            ret.kMediaConn = this.kMediaConn.clone();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Copies the client ids, topics and media fields from the given object. nRelSess and nRsltCd
     * keep the 0 set here instead of being copied.
     */
    public AiaccLibRelayPrm(AiaccLibRelayPrm aiaccLibRelayPrm){
        nRelSess = 0;
        nRsltCd = 0;
        kSndHRC = (String) AppPrefs.instance.getPref("send_topic", "");
        kReplyHRC = (String) AppPrefs.instance.getPref("recv_topic", "");
        kMediaConn = new AiaccLibMediaPrm();

        setkCliId(aiaccLibRelayPrm.getkCliId());
        setkCorCliId(aiaccLibRelayPrm.getkCorCliId());
        setkReplyHRC(aiaccLibRelayPrm.getkReplyHRC());
        setkSndHRC(aiaccLibRelayPrm.getkSndHRC());
        // When the source has no media object, this copy keeps the fresh default created above.
        AiaccLibMediaPrm kMediaTmp = aiaccLibRelayPrm.getkMediaConn();
        if(kMediaTmp != null) {
            setkMediaConn_kFP(kMediaTmp.getkFP());
            setkMediaConn_kUfrag(kMediaTmp.getkUfrag());
            setkMediaConn_kPwd(kMediaTmp.getkPwd());
            setkMediaConn_kIpAddr(kMediaTmp.getkIpAddr());
            setkMediaConn_nPort(kMediaTmp.getnPort());
            setkMediaConn_AnSoundCodec(kMediaTmp.getAnSoundCodec());
            setkMediaConn_AnSoundPayloadType(kMediaTmp.getAnSoundPayloadType());
            setkMediaConn_AnVideoCodec(kMediaTmp.getAnVideoCodec());
            setkMediaConn_AnVideoPayloadType(kMediaTmp.getAnVideoPayloadType());
            setkMediaConn_nSoundSsrc(kMediaTmp.getnSoundSsrc());
            setkMediaConn_nVideoSsrc(kMediaTmp.getnVideoSsrc());
            setkMediaConn_nFecPayloadType(kMediaTmp.getnFecPayloadType());
            setkMediaConn_nCandiNum(kMediaTmp.getnCandiNum());
            // Indexes run 0, 1, 2 and so on in order. Index 0 clears this copy's candidate list
            // and each call then appends, so three source candidates give clear plus add, add,
            // add, in the source's order.
            for(int i = 0;i<kMediaTmp.getArrayCandiDate().length;i++){
                setkMediaConn_kCandiDate(i,kMediaTmp.getkCandiDate().get(i));
            }
        }
    }

    public String getkCliId() {
        return this.kCliId;
    }

    public String getkCorCliId() {
        return this.kCorCliId;
    }

    public AiaccLibMediaPrm getkMediaConn() {
        return this.kMediaConn;
    }

    public String getkReplyHRC() {
        return this.kReplyHRC;
    }

    public String getkSndHRC() {
        return this.kSndHRC;
    }

    public int getnRelSess() {
        return this.nRelSess;
    }

    public int getnRsltCd() {
        return this.nRsltCd;
    }

    public void setkCliId(String kCliId) {
        this.kCliId = kCliId;
    }

    public void setkCorCliId(String kCorCliId) {
        this.kCorCliId = kCorCliId;
    }

    /**
     * Replaces the nested object by reference; after passing null, every setkMediaConn_* call
     * throws NullPointerException.
     */
    public void setkMediaConn(AiaccLibMediaPrm kMediaConn) {
        this.kMediaConn = kMediaConn;
    }

    public void setkMediaConn_AnSoundCodec(int[] anSoundCodec) {
        this.kMediaConn.setAnSoundCodec(anSoundCodec);
    }

    public void setkMediaConn_AnSoundPayloadType(int[] anSoundPayloadType) {
        this.kMediaConn.setAnSoundPayloadType(anSoundPayloadType);
    }

    public void setkMediaConn_AnVideoCodec(int[] anVideoCodec) {
        this.kMediaConn.setAnVideoCodec(anVideoCodec);
    }

    public void setkMediaConn_AnVideoPayloadType(int[] anVideoPayloadType) {
        this.kMediaConn.setAnVideoPayloadType(anVideoPayloadType);
    }

    /**
     * nCandiNum only marks the first call. 0 clears the list before adding, and any other value
     * just appends, whatever number it is.
     */
    public void setkMediaConn_kCandiDate(int nCandiNum,String kCandiDate) {
        if(nCandiNum == 0){
            this.kMediaConn.clearCandiDate();
        }

        this.kMediaConn.addkCandiDate(kCandiDate);
    }

    public void setkMediaConn_kFP(String kFP) {
        this.kMediaConn.setkFP(kFP);
    }

    public void setkMediaConn_kIpAddr(String kIpAddr) {
        this.kMediaConn.setkIpAddr(kIpAddr);
    }

    public void setkMediaConn_kPwd(String kPwd) {
        this.kMediaConn.setkPwd(kPwd);
    }

    public void setkMediaConn_kUfrag(String kUfrag) {
        this.kMediaConn.setkUfrag(kUfrag);
    }

    public void setkMediaConn_nCandiNum(int nCandiNum) {
        this.kMediaConn.setnCandiNum(nCandiNum);
    }

    public void setkMediaConn_nFecPayloadType(int nFecPayloadType) {
        this.kMediaConn.setnFecPayloadType(nFecPayloadType);
    }

    public void setkMediaConn_nPort(int nPort) {
        this.kMediaConn.setnPort(nPort);
    }

    public void setkMediaConn_nSoundSsrc(int nSoundSsrc) {
        this.kMediaConn.setnSoundSsrc(nSoundSsrc);
    }

    public void setkMediaConn_nVideoSsrc(int nVideoSsrc) {
        this.kMediaConn.setnVideoSsrc(nVideoSsrc);
    }

    public void setkReplyHRC(String kReplyHRC) {
        this.kReplyHRC = kReplyHRC;
    }

    public void setkSndHRC(String kSndHRC) {
        this.kSndHRC = kSndHRC;
    }

    public void setnRelSess(int nRelSess) {
        this.nRelSess = nRelSess;
    }

    public void setnRsltCd(int nRsltCd) {
        this.nRsltCd = nRsltCd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(kCliId);
        out.writeString(kCorCliId);
        out.writeInt(nRelSess);
        out.writeInt(nRsltCd);
        out.writeString(kSndHRC);
        out.writeString(kReplyHRC);
        // The nested object is written with its class name, so the reading side can find its
        // CREATOR.
        out.writeParcelable(kMediaConn, flags);
    }

    /**
     * kCliId comes from AppPrefs through its initializer, and kCorCliId starts empty.
     */
    public AiaccLibRelayPrm()
    {
        nRelSess = 0;
        nRsltCd = 0;
        kSndHRC = (String) AppPrefs.instance.getPref("send_topic", "");
        kReplyHRC = (String) AppPrefs.instance.getPref("recv_topic", "");
        kMediaConn = new AiaccLibMediaPrm();
    }
}
