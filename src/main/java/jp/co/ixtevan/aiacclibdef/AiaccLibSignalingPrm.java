/*
 * Holds the fields of one signaling message: own and peer client ids, a number string, two DSP
 * strings, seven int codes for call, terminal, media, reason and result, the send and reply
 * topics, and a version string. It parcels all of them in a fixed order: five strings, seven ints,
 * three strings. It can also copy itself through clone. Each new instance, including one rebuilt
 * from a Parcel, first fills kCliId, kSndHRC and kReplyHRC from AppPrefs.instance before any
 * setter or parcel read replaces them.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

public class AiaccLibSignalingPrm implements Parcelable, Cloneable
{
	/**
	 * Evaluated on every construction: getPref is asked for key client_id with "" as the fallback.
	 * The cast needs the stored value to be a String, or a ClassCastException is thrown.
	 */
	public String kCliId = (String)AppPrefs.instance.getPref("client_id", ""); // Client ID
	public String kCorCliId = ""; // 相手先 Client ID
	public String kNcId = ""; // 発信者番号 又は 着信番号
	public String kDSP1 = ""; // ＤＳＰ１
	public String kDSP2 = ""; // ＤＳＰ２
	public int nCallKind = 0; // 発着信区分
	public int nTermKind = 0; // 端末種別
	public int nTermId = 0; // 端末インデックス番号
	public int nMediaKind = 0; // メディア種別
	public int nMediaIdx = 0; // メディア系列
	public int nDiscReason = 0; // 切断原因コード／応答理由コード
	public int nRsltCd = 0; // 処理結果
	
	/**
	 * Filled the same way from keys send_topic and recv_topic on each construction, so a changed
	 * preference affects only objects created afterwards.
	 */
	public String kSndHRC = (String)AppPrefs.instance.getPref("send_topic", "");//送信トピック
	public String kReplyHRC = (String)AppPrefs.instance.getPref("recv_topic", "");//受信トピック
	/**
	 * Unlike the pref-backed fields, version starts empty and gets a value only from setVersion,
	 * the field itself, or a Parcel.
	 */
	public String version = "";
	
	public String getkSndHRC() {
		return kSndHRC;
	}

	public void setkSndHRC(String kSndHRC) {
		this.kSndHRC = kSndHRC;
	}

	public String getkReplyHRC() {
		return kReplyHRC;
	}

	public void setkReplyHRC(String kReplyHRC) {
		this.kReplyHRC = kReplyHRC;
	}

	/**
	 * Client IDを設定する
	 * 
	 * @param kCliId
	 */
	public void setkCliId(String kCliId)
	{
		this.kCliId = kCliId;
	}
	
	/**
	 * Client IDを取得する
	 */	
	public String getkCliId()
	{
		return kCliId;
	}

	/**
	 * 相手先Client IDを設定する
	 * 
	 * @param kCorCliId
	 */
	public void setkCorCliId(String kCorCliId)
	{
		this.kCorCliId = kCorCliId;
	}

	/**
	 * 相手先Client IDを取得する
	 */
	public String getkCorCliId()
	{
		return kCorCliId;
	}
	/**
	 * 発着信番号を設定する
	 * 
	 * @param kNcId
	 */
	public void setkNcId(String kNcId)
	{
		this.kNcId = kNcId;
	}

	/**
	 * 発着信番号を取得する
	 */
	public String getkNcId()
	{
		return kNcId;
	}

	/**
	 * ＤＳＰ１コードを設定する
	 * 
	 * @param kDSP1
	 */
	public void setkDSP1(String kDSP1)
	{
		this.kDSP1 = kDSP1;
	}

	/**
	 * ＤＳＰ１コードを取得する
	 */
	public String getkDSP1()
	{
		return kDSP1;
	}
	
	/**
	 * ＤＳＰ２コードを設定する
	 * 
	 * @param kDSP2
	 */
	public void setkDSP2(String kDSP2)
	{
		this.kDSP2 = kDSP2;
	}
	
	/**
	 * ＤＳＰ２コードを取得する
	 */
	public String getkDSP2()
	{
		return kDSP2;
	}	

	/**
	 * 発着信区分を設定する
	 * 
	 * @param nCallKind
	 */
	public void setnCallKind(int nCallKind)
	{
		this.nCallKind = nCallKind;
	}
	
	/**
	 * 発着信区分を取得する
	 */
	public int getnCallKind()
	{
		return nCallKind;
	}

	
	
	/**
	 * 端末種別を設定する
	 * 
	 * @param nTermKind
	 */
	public void setnTermKind(int nTermKind)
	{
		this.nTermKind = nTermKind;
	}

	/**
	 * 端末種別を取得する
	 */
	public int getnTermKind()
	{
		return nTermKind;
	}
	
	/**
	 * 端末インデックス番号を設定する
	 * 
	 * @param nTermId
	 */
	public void setnTermId(int nTermId)
	{
		this.nTermId = nTermId;
	}
	
	/**
	 * 端末インデックス番号を取得する
	 */
	public int getnTermId()
	{
		return nTermId;
	}	
	
	

	/**
	 * メディア種別を設定する
	 * 
	 * @param nMediaKind
	 */
	public void setnMediaKind(int nMediaKind)
	{
		this.nMediaKind = nMediaKind;
	}
	
	/**
	 * メディア種別を取得する
	 */
	public int getnMediaKind()
	{
		return nMediaKind;
	}	

	/**
	 * メデイア系列番号を設定する
	 * 
	 * @param nMediaIdx
	 */
	public void setnMediaIdx(int nMediaIdx)
	{
		this.nMediaIdx = nMediaIdx;
	}
	
	/**
	 * メデイア系列番号を取得する
	 */
	public int getnMediaIdx()
	{
		return nMediaIdx;
	}	
	
	

	/**
	 * 切断原因コード／応答理由コードを設定する
	 * 
	 * @param nDiscReason
	 */
	public void setnDiscReason(int nDiscReason)
	{
		this.nDiscReason = nDiscReason;
	}

	/**
	 * 切断原因コード／応答理由コードを取得する
	 */
	public int getnDiscReason()
	{
		return nDiscReason;
	}


	/**
	 * 処理結果を設定する
	 * 
	 * @param nRsltCd
	 */
	public void setnRsltCd(int nRsltCd)
	{
		this.nRsltCd = nRsltCd;
	}
	
	/**
	 * 処理結果を取得する
	 */
	public int getnRsltCd()
	{
		return nRsltCd;
	}
	
	public void setVersion(String version) 
	{
		this.version = version;
	}
	
	public String getVersion() 
	{
		return version;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the format the Parcel constructor relies on. The three trailing
		// strings (topics and version) must stay after the seven ints on both sides.
		dest.writeString(this.kCliId);
		dest.writeString(this.kCorCliId);
		dest.writeString(this.kNcId);
		dest.writeString(this.kDSP1);
		dest.writeString(this.kDSP2);
		dest.writeInt(this.nCallKind);
		dest.writeInt(this.nTermKind);
		dest.writeInt(this.nTermId);
		dest.writeInt(this.nMediaKind);
		dest.writeInt(this.nMediaIdx);
		dest.writeInt(this.nDiscReason);
		dest.writeInt(this.nRsltCd);
		dest.writeString(this.kSndHRC);
		dest.writeString(this.kReplyHRC);
		dest.writeString(this.version);
	}

	/**
	 * The field initializers above run here, so a fresh instance already holds the stored client
	 * id and topics.
	 */
	public AiaccLibSignalingPrm() {
	}
	@Override
	public AiaccLibSignalingPrm clone()
	{
		// super.clone makes a field-by-field copy. Every field is an int or an immutable String,
		// so later assignments on either object do not show in the other.
		AiaccLibSignalingPrm cloned = null;
		
		try
		{
			cloned = (AiaccLibSignalingPrm)super.clone();
		}
		catch (Exception e)
		{
			// If super.clone throws, the trace is printed and null is returned, so callers see
			// null rather than an exception.
			e.printStackTrace();
		}
		
		return cloned;
	}

	/**
	 * Java runs the field initializers before this body, so AppPrefs is still consulted. Each
	 * value is then overwritten in write order, and a null string written stays null.
	 */
	private AiaccLibSignalingPrm(Parcel in) {
		this.kCliId = in.readString();
		this.kCorCliId = in.readString();
		this.kNcId = in.readString();
		this.kDSP1 = in.readString();
		this.kDSP2 = in.readString();
		this.nCallKind = in.readInt();
		this.nTermKind = in.readInt();
		this.nTermId = in.readInt();
		this.nMediaKind = in.readInt();
		this.nMediaIdx = in.readInt();
		this.nDiscReason = in.readInt();
		this.nRsltCd = in.readInt();
		this.kSndHRC = in.readString();
		this.kReplyHRC = in.readString();
		this.version = in.readString();
	}

	/**
	 * Android reaches the private constructor through this CREATOR. newArray returns an array of
	 * nulls.
	 */
	public static final Parcelable.Creator<AiaccLibSignalingPrm> CREATOR = new Parcelable.Creator<AiaccLibSignalingPrm>() {
		@Override
		public AiaccLibSignalingPrm createFromParcel(Parcel source) {
			return new AiaccLibSignalingPrm(source);
		}

		@Override
		public AiaccLibSignalingPrm[] newArray(int size) {
			return new AiaccLibSignalingPrm[size];
		}
	};
}
