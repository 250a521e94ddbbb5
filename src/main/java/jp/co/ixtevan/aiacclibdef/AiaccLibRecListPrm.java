/*
 * Carries a recording list reply: client id, kind, result code, send and reply topics, a declared
 * count, the list of AiaccLibRecDtPrm entries and a version string. Client id and both topics
 * default from AppPrefs when the object is built. Entries are added with addkRecLst and then
 * filled by list index through the setkRecLst_* methods. The whole object round-trips through a
 * Parcel in a fixed field order.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class AiaccLibRecListPrm implements Parcelable {
    /**
     * Field initializers run before any constructor body, so AppPrefs is read even when the Parcel
     * constructor then replaces these values.
     */
    public String kCliId = (String) AppPrefs.instance.getPref("client_id", "");
    public int nKind = 0;
    public int nRsltCd = 0;
    public String kSndHRC = (String) AppPrefs.instance.getPref("send_topic", "");
    public String kReplyHRC = (String) AppPrefs.instance.getPref("recv_topic", "");
    /**
     * This count is set on its own; nothing here keeps it equal to kRecLst.size().
     */
    public int nRecLstNum = 0;
    public String version = "";
    public List<AiaccLibRecDtPrm> kRecLst = new ArrayList<>();

    /**
     * The constructor is public so AiaccLibRecListPartPrm can call it and then read its own fields
     * after these.
     */
    public AiaccLibRecListPrm(Parcel in) {
        kCliId = in.readString();
        nKind = in.readInt();
        nRsltCd = in.readInt();
        kSndHRC = in.readString();
        kReplyHRC = in.readString();
        nRecLstNum = in.readInt();
        // readList appends into the existing empty list, using AiaccLibRecDtPrm's class loader to
        // find its CREATOR. version follows the list, as in writeToParcel.
        in.readList(kRecLst, AiaccLibRecDtPrm.class.getClassLoader());

        version = in.readString();
    }

    public static final Creator<AiaccLibRecListPrm> CREATOR = new Creator<AiaccLibRecListPrm>() {
        @Override
        public AiaccLibRecListPrm createFromParcel(Parcel in) {
            return new AiaccLibRecListPrm(in);
        }

        @Override
        public AiaccLibRecListPrm[] newArray(int size) {
            return new AiaccLibRecListPrm[size];
        }
    };

    public AiaccLibRecListPrm() {

    }

    /**
     * Appends a default entry with an empty date and two null name slots. The index argument does
     * not choose the position, so entries always go on the end in call order.
     */
    public void addkRecLst(int index) {
        this.kRecLst.add(new AiaccLibRecDtPrm());
    }

    public void clearkRecLst(){
        this.kRecLst.clear();
    }

    public String getVersion() {
        return version;
    }

    public String getkCliId() {
        return this.kCliId;
    }

    /**
     * Returns the live list, so changes made by callers are what writeToParcel later writes.
     */
    public List<AiaccLibRecDtPrm> getkRecLst() {
        return this.kRecLst;
    }

    public String getkReplyHRC() {
        return this.kReplyHRC;
    }

    public String getkSndHRC() {
        return this.kSndHRC;
    }

    public int getnKind() {
        return this.nKind;
    }

    public int getnRecLstNum() {
        return this.nRecLstNum;
    }

    public int getnRsltCd() {
        return this.nRsltCd;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setkCliId(String kCliId) {
        this.kCliId = kCliId;
    }

    /**
     * index must name an existing entry below kRecLst.size(), or get throws
     * IndexOutOfBoundsException. Call addkRecLst first.
     */
    public void setkRecLst_akName(int index, String akName, int nameIndex) {
        this.kRecLst.get(index).setakName(akName, nameIndex);
    }

    public void setkRecLst_kAddDate(int index, String kAddDate) {
        this.kRecLst.get(index).setkAddDate(kAddDate);
    }

    public void setkRecLst_nIdx(int index, int nIdx) {
        this.kRecLst.get(index).setnIdx(nIdx);
    }

    public void setkRecLst_nKind(int index, int nKind) {
        this.kRecLst.get(index).setnKind(nKind);
    }

    public void setkRecLst_nSts(int index, int nSts) {
        this.kRecLst.get(index).setnSts(nSts);
    }

    public void setkReplyHRC(String kReplyHRC) {
        this.kReplyHRC = kReplyHRC;
    }

    public void setkSndHRC(String kSndHRC) {
        this.kSndHRC = kSndHRC;
    }

    public void setnKind(int nKind) {
        this.nKind = nKind;
    }

    public void setnRecLstNum(int nRecLstNum) {
        this.nRecLstNum = nRecLstNum;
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
        out.writeInt(nKind);
        out.writeInt(nRsltCd);
        out.writeString(kSndHRC);
        out.writeString(kReplyHRC);
        out.writeInt(nRecLstNum);
        // Each entry is written as a Parcelable value, which readList on the other side rebuilds.
        out.writeList(kRecLst);

        out.writeString(version);
    }
}
