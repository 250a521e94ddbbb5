/*
 * Holds one schedule record (id, name, registration date text, repeat cycle and count, sound id
 * and sound file name, interval, operation kind and two notice statuses) as public fields with
 * plain getter/setter pairs, and flattens it into an Android Parcel. writeToParcel and the private
 * Parcel constructor must handle the same eleven values in the same order: one int, two strings,
 * two ints, one string, then five ints. When Android rebuilds the object, CREATOR passes the
 * Parcel to that constructor.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

public class AiaccLibSchedDtPrm implements Parcelable
{
	/**	スケジュールID*/
	public int nSchedId = 0;
	/** 特定文字0 スケジュール名称*/
	public String kSchedName = "";
	/** 特定文字1 登録日時*/
	public String kDate = "";
	/** 繰り返しサイクル */
	public int nRepCycle = 0;
	/** 音声ID */
	public int nSoundId = 0;
	/** 特定文字2 音声ファイル */
	public String kSoundNm = "";
	/** 繰り返し回数 */
	public int nRepNum = 0;
	/** 鳴動間隔 */
	public int nInterval = 0;
	/** 操作種別 */
	public int nOpe = 0;
	/** 通知状況 (システム) */
	public int	nNoticeS = 0;
	/** 通知状況 (スマートフォン) */
	public int	nNoticeK = 0;	

	/**
	 * Each accessor pair reads or writes the public field directly with no checks, so callers may
	 * also use the field itself.
	 */
	public int getnNoticeK() {
		return nNoticeK;
	}
	public void setnNoticeK(int nNoticeK) {
		this.nNoticeK = nNoticeK;
	}
	public int getnSchedId() {
		return nSchedId;
	}
	public void setnSchedId(int nSchedId) {
		this.nSchedId = nSchedId;
	}
	public String getkSchedName() {
		return kSchedName;
	}
	public void setkSchedName(String kSchedName) {
		this.kSchedName = kSchedName;
	}
	public String getkDate() {
		return kDate;
	}
	public void setkDate(String kDate) {
		this.kDate = kDate;
	}
	public int getnRepCycle() {
		return nRepCycle;
	}
	public void setnRepCycle(int nRepCycle) {
		this.nRepCycle = nRepCycle;
	}
	public int getnSoundId() {
		return nSoundId;
	}
	public void setnSoundId(int nSoundId) {
		this.nSoundId = nSoundId;
	}
	public String getkSoundNm() {
		return kSoundNm;
	}
	public void setkSoundNm(String kSoundNm) {
		this.kSoundNm = kSoundNm;
	}
	public int getnRepNum() {
		return nRepNum;
	}
	public void setnRepNum(int nRepNum) {
		this.nRepNum = nRepNum;
	}
	public int getnInterval() {
		return nInterval;
	}
	public void setnInterval(int nInterval) {
		this.nInterval = nInterval;
	}
	public int getnOpe() {
		return nOpe;
	}
	public void setnOpe(int nOpe) {
		this.nOpe = nOpe;
	}
	public int getnNoticeS() {
		return nNoticeS;
	}
	public void setnNoticeS(int nNoticeS) {
		this.nNoticeS = nNoticeS;
	}
	
	@Override
	public int describeContents() {
		// Returning 0 tells Android the parcel carries no file descriptors or other special
		// objects.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence is the wire format. The Parcel constructor reads the values back by
		// position, so a field added, removed or moved here must change there too, or every later
		// value lands in the wrong field.
		dest.writeInt(this.nSchedId);
		dest.writeString(this.kSchedName);
		dest.writeString(this.kDate);
		dest.writeInt(this.nRepCycle);
		dest.writeInt(this.nSoundId);
		dest.writeString(this.kSoundNm);
		dest.writeInt(this.nRepNum);
		dest.writeInt(this.nInterval);
		dest.writeInt(this.nOpe);
		dest.writeInt(this.nNoticeS);
		dest.writeInt(this.nNoticeK);
	}
	
	/**
	 * Leaves every field at its declared default: 0 for the ints and an empty string for the text
	 * fields.
	 */
	public AiaccLibSchedDtPrm() {
		
	}
	
	/**
	 * Each read takes the next value in the order writeToParcel wrote it. A string that was null
	 * when written comes back as null, not as the empty default.
	 */
	private AiaccLibSchedDtPrm(Parcel in) {
		this.nSchedId = in.readInt();
		this.kSchedName = in.readString();
		this.kDate = in.readString();
		this.nRepCycle = in.readInt();
		this.nSoundId = in.readInt();
		this.kSoundNm = in.readString();
		this.nRepNum = in.readInt();
		this.nInterval = in.readInt();
		this.nOpe = in.readInt();
		this.nNoticeS = in.readInt();
		this.nNoticeK = in.readInt();
	}
	
	/**
	 * Android finds this static field by the name CREATOR when unparceling. newArray only
	 * allocates an array of nulls of the given size.
	 */
	public static final Parcelable.Creator<AiaccLibSchedDtPrm> CREATOR = new Parcelable.Creator<AiaccLibSchedDtPrm>() {
		@Override
		public AiaccLibSchedDtPrm createFromParcel(Parcel source) {
			return new AiaccLibSchedDtPrm(source);
		}
		
		@Override
		public AiaccLibSchedDtPrm[] newArray(int size) {
			return new AiaccLibSchedDtPrm[size];
		}
	};
	
	
	
}
