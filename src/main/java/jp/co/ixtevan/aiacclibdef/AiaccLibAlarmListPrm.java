/*
 * Holds a client id, two topic strings, a result code, a count and a list of AiaccLibAlarmDtPrm
 * records, and carries them across Android Parcels. The no-argument constructor fills the id and
 * topics from AppPrefs under the keys client_id, send_topic and recv_topic. Callers add empty
 * records with addkAlmLst and then fill them by index through the setkAlmLst_* methods. nAlmLstNum
 * is stored apart from the list, and none of the list methods change it.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class AiaccLibAlarmListPrm implements Parcelable{
    public String kCliId;
    public int nRsltCd;
    public String kSndHRC;
    public String kReplyHRC;
    public int nAlmLstNum;
    public List<AiaccLibAlarmDtPrm> kAlmLst;

    public AiaccLibAlarmListPrm(){
        // The preference value is cast to String, so a value of another type under these keys
        // throws ClassCastException here.
        kCliId = (String) AppPrefs.instance.getPref("client_id", "");
        nRsltCd = 0;
        kSndHRC = (String) AppPrefs.instance.getPref("send_topic", "");
        kReplyHRC = (String) AppPrefs.instance.getPref("recv_topic", "");
        nAlmLstNum = 0;
        kAlmLst = new ArrayList<AiaccLibAlarmDtPrm>();
    }

    public void addkAlmLst(int add) {
        // Appends one record with an empty date and zero values, which the indexed setters then
        // fill.
        kAlmLst.add(new AiaccLibAlarmDtPrm());
    }

    public void clearkAlmLst() {
        kAlmLst.clear();
    }

    public List<AiaccLibAlarmDtPrm> getkAlmLst() {
        // Returns the live list, so a caller's changes show in this object and in what it later
        // writes.
        return kAlmLst;
    }

    public String getkCliId() {
        return kCliId;
    }

    public String getkReplyHRC() {
        return kReplyHRC;
    }

    public String getkSndHRC() {
        return kSndHRC;
    }

    public int getnAlmLstNum() {
        return nAlmLstNum;
    }

    public int getnRsltCd() {
        return nRsltCd;
    }

    /**
     * idx must be below the list size or get throws IndexOutOfBoundsException, so add the record
     * first.
     */
    public void setkAlmLst_kDate(int idx, String str) {
        getkAlmLst().get(idx).setkDate(str);
    }

    public void setkAlmLst_lKind(int idx, long val) {
        getkAlmLst().get(idx).setlKind(val);
    }

    public void setkAlmLst_nProp(int idx, int val) {
        getkAlmLst().get(idx).setnProp(val);
    }

    public void setkAlmLst_nSts(int idx, int val) {
        getkAlmLst().get(idx).setnSts(val);
    }

    public void setkCliId(String kCliId) {
        this.kCliId = kCliId;
    }

    public void setkReplyHRC(String kReplyHRC) {
        this.kReplyHRC = kReplyHRC;
    }

    public void setkSndHRC(String kSndHRC) {
        this.kSndHRC = kSndHRC;
    }

    public void setnAlmLstNum(int nAlmLstNum) {
        this.nAlmLstNum = nAlmLstNum;
    }

    public void setnRsltCd(int nRsltCd) {
        this.nRsltCd = nRsltCd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kCliId);
        dest.writeInt(nRsltCd);
        dest.writeString(kSndHRC);
        dest.writeString(kReplyHRC);
        dest.writeInt(nAlmLstNum);
        // writeList stores each record together with its class name, which is why the reader
        // passes AiaccLibAlarmDtPrm's class loader.
        dest.writeList(kAlmLst);
    }

    private AiaccLibAlarmListPrm(Parcel in){
        // this() reads AppPrefs and creates an empty list; the parcel values then replace the id,
        // topics and numbers, and readList appends into that new list.
        this();
        kCliId = in.readString();
        nRsltCd = in.readInt();
        kSndHRC = in.readString();
        kReplyHRC = in.readString();
        nAlmLstNum = in.readInt();
        in.readList(kAlmLst,AiaccLibAlarmDtPrm.class.getClassLoader());
    }

    public static final Parcelable.Creator<AiaccLibAlarmListPrm> CREATOR =
            new Parcelable.Creator<AiaccLibAlarmListPrm>(){

                @Override
                public AiaccLibAlarmListPrm createFromParcel(Parcel source) {
                    return new AiaccLibAlarmListPrm(source);
                }

                @Override
                public AiaccLibAlarmListPrm[] newArray(int size) {
                    return new AiaccLibAlarmListPrm[size];
                }
            };
}
