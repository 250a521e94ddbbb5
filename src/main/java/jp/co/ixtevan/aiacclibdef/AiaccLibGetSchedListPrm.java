/*
 * Bundles a schedule list request or reply: client id, send and reply topic names, a result code,
 * a list count with one nested schedule record, and a stop count with one nested stop record. The
 * flat setters with a kSchedDt_ or kStopSchedDt_ prefix write straight into those nested objects,
 * so callers can fill them without handling the nested types. Parceling writes the three strings,
 * then two ints, then each nested object, in the same order that the private constructor reads
 * them back.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * スケジュール一覧取得で用いるパラメータクラス
 */
public class AiaccLibGetSchedListPrm implements Parcelable {
	public String kCliId = "";

	public String kSndHRC = "";

	public String kReplyHRC = "";

	public int nRsltCd = 0;

	public int nLstNum = 0;

	/**
	 * Created eagerly so the delegating setters below have an object to write into; the count
	 * fields are stored separately and are not derived from these objects.
	 */
	public AiaccLibSchedDtPrm kSchedDt = new AiaccLibSchedDtPrm();

	public int nStopListNum = 0;

	public AiaccLibStopSchedDtPrm kStopSchedDt = new AiaccLibStopSchedDtPrm();

	public AiaccLibGetSchedListPrm() {
	}

	/**
	 * The order is three strings, nRsltCd, nLstNum, kSchedDt, nStopListNum, kStopSchedDt; other
	 * parameter classes put nRsltCd second, so take the order from writeToParcel here rather than
	 * from a sibling class.
	 */
	private AiaccLibGetSchedListPrm(Parcel in) {
		kCliId = in.readString();
		kSndHRC = in.readString();
		kReplyHRC = in.readString();
		nRsltCd = in.readInt();
		nLstNum = in.readInt();
		// The nested type's class loader lets readParcelable find its CREATOR; a null written by
		// writeParcelable comes back as null, and the delegating setters would then throw
		// NullPointerException.
		kSchedDt = in.readParcelable(AiaccLibSchedDtPrm.class.getClassLoader());
		nStopListNum = in.readInt();
		kStopSchedDt = in.readParcelable(AiaccLibStopSchedDtPrm.class.getClassLoader());
	}

	public String getkCliId() {
		return kCliId;
	}

	public String getkSndHRC() {
		return kSndHRC;
	}

	public String getkReplyHRC() {
		return kReplyHRC;
	}

	public int getnRsltCd() {
		return nRsltCd;
	}

	public int getnLstNum() {
		return nLstNum;
	}

	public AiaccLibSchedDtPrm getkSchedDt() {
		return kSchedDt;
	}

	public int getnStopListNum() {
		return nStopListNum;
	}

	public AiaccLibStopSchedDtPrm getkStopSchedDt() {
		return kStopSchedDt;
	}

	public void setkCliId(String _kCliId) {
		kCliId = _kCliId;
	}

	public void setkSndHRC(String _kSndHRC) {
		kSndHRC = _kSndHRC;
	}

	public void setkReplyHRC(String _kReplyHRC) {
		kReplyHRC = _kReplyHRC;
	}

	public void setnRsltCd(int _nRsltCd) {
		nRsltCd = _nRsltCd;
	}

	public void setnLstNum(int _nLstNum) {
		nLstNum = _nLstNum;
	}

	/**
	 * Each setkSchedDt_ method forwards one value to the nested record and needs kSchedDt to be
	 * non-null.
	 */
	public void setkSchedDt_kDate(String _kDate) {
		this.kSchedDt.setkDate(_kDate);
	}

	public void setkSchedDt_nSchedId(int _nSchedId) {
		this.kSchedDt.setnSchedId(_nSchedId);
	}

	public void setkSchedDt_kSchedName(String _kSchedName) {
		this.kSchedDt.setkSchedName(_kSchedName);
	}

	public void setkSchedDt_nNoticeS(int _nNoticeS) {
		this.kSchedDt.setnNoticeS(_nNoticeS);
	}

	public void setkSchedDt_nNoticeK(int _nNoticeK) {
		this.kSchedDt.setnNoticeK(_nNoticeK);
	}

	public void setkSchedDt_nRepCycle(int _nRepCycle) {
		this.kSchedDt.setnRepCycle(_nRepCycle);
	}

	public void setkSchedDt_nRepNum(int _nRepNum) {
		this.kSchedDt.setnRepNum(_nRepNum);
	}

	public void setkSchedDt_nInterval(int _nInterval) {
		this.kSchedDt.setnInterval(_nInterval);
	}

	public void setkSchedDt_nSoundId(int _nSoundId) {
		this.kSchedDt.setnSoundId(_nSoundId);
	}

	public void setkSchedDt_kSoundNm(String _kSoundNm) {
		this.kSchedDt.setkSoundNm(_kSoundNm);
	}

	public void setkSchedDt_nOpe(int _nOpe) {
		this.kSchedDt.setnOpe(_nOpe);
	}

	public void setnStopListNum(int _nStopListNum) {
		nStopListNum = _nStopListNum;
	}

	/**
	 * Same delegation for the stop record; kStopSchedDt must be non-null.
	 */
	public void setkStopSchedDt_kStopDate(String _kStopDate) {
		this.kStopSchedDt.setkStopDate(_kStopDate);
	}

	public void setkStopSchedDt_nSchedId(int _nSchedId) {
		this.kStopSchedDt.setnSchedId(_nSchedId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.kCliId);
		dest.writeString(this.kSndHRC);
		dest.writeString(this.kReplyHRC);
		dest.writeInt(this.nRsltCd);
		dest.writeInt(this.nLstNum);
		dest.writeParcelable(this.kSchedDt, flags);
		dest.writeInt(this.nStopListNum);
		dest.writeParcelable(this.kStopSchedDt, flags);
	}

	public static final Parcelable.Creator<AiaccLibGetSchedListPrm> CREATOR = new Parcelable.Creator<AiaccLibGetSchedListPrm>() {
		public AiaccLibGetSchedListPrm createFromParcel(Parcel in) {
			return new AiaccLibGetSchedListPrm(in);
		}

		public AiaccLibGetSchedListPrm[] newArray(int size) {
			return new AiaccLibGetSchedListPrm[size];
		}
	};
}
