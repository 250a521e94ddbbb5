/*
 * Carries a room sequence reply: a client id from AppPrefs by default, a result code, a URL and a
 * nested AiaccLibRmDtPrm. Its setkRmDt_* methods forward to the nested room object, so callers
 * build the terminal list through this class. They add an entry with setkRmDt_addkTermInf, then
 * set its fields by the same index. It flattens to a Parcel as client id, result code, URL, then
 * the nested object.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import app.prefs.AppPrefs;

public class AiaccLibRmSeqInfoPrm implements Parcelable {
	public String kCliId = (String) AppPrefs.instance.getPref("client_id", "");			// モニター端末ID
    public int nRsltCd = 0;			// 処理結果
    public String kURL = "";				// URL
    public AiaccLibRmDtPrm kRmDt = new AiaccLibRmDtPrm();				// ルーム情報
 
    /**
     * Initializers run first, so AppPrefs is read and a default room object is built before the
     * Parcel values replace them.
     */
    private AiaccLibRmSeqInfoPrm(Parcel in){
    	kCliId = in.readString();
    	nRsltCd = in.readInt();
    	kURL = in.readString();
    	// Read through AiaccLibRmDtPrm's CREATOR via its class loader, matching the
    	// writeParcelable call in writeToParcel.
    	kRmDt = in.readParcelable(AiaccLibRmDtPrm.class.getClassLoader()); 
    }
    
    public static final Parcelable.Creator<AiaccLibRmSeqInfoPrm> CREATOR = new Parcelable.Creator<AiaccLibRmSeqInfoPrm>() {
        public AiaccLibRmSeqInfoPrm createFromParcel(Parcel in) {
            return new AiaccLibRmSeqInfoPrm(in);
        }

        public AiaccLibRmSeqInfoPrm[] newArray(int size) {
            return new AiaccLibRmSeqInfoPrm[size];
        }
    };

	public String getkCliId() {
		return this.kCliId;
	}

	public AiaccLibRmDtPrm getkRmDt() {
		return this.kRmDt;
	}

	public String getkURL() {
		return this.kURL;
	}

	public int getnRsltCd() {
		return this.nRsltCd;
	}

	public void setkCliId(String kCliId) {
		this.kCliId = kCliId;
	}

    /**
     * Index 0 clears the room's terminal list before adding, so a rebuild must start at 0.
     */
    public void setkRmDt_addkTermInf(int index) {
        this.kRmDt.addkTermInf(index);
    }

	public void setkRmDt_kTermInf_AkTermName(int index, String akTermName, int nameIndex) {
		this.kRmDt.setkTermInf_AkTermName(index, akTermName,nameIndex);
	}

	public void setkRmDt_kTermInf_nCmrSts(int index, int nCmrSts) {
		this.kRmDt.setkTermInf_nCmrSts(index, nCmrSts);
	}

	public void setkRmDt_kTermInf_nEntKyTp(int index, int nEntKyTp) {
		this.kRmDt.setkTermInf_nEntKyTp(index, nEntKyTp);	
	}

	public void setkRmDt_kTermInf_nProcFlg(int index, int nProcFlg) {
		this.kRmDt.setkTermInf_nProcFlg(index, nProcFlg);	
	}

	public void setkRmDt_kTermInf_nTermID(int index, int nTermID) {
		this.kRmDt.setkTermInf_nTermID(index, nTermID);	
	}

	public void setkRmDt_kTermInf_nTermKind(int index, int nTermKind) {
		this.kRmDt.setkTermInf_nTermKind(index, nTermKind);	
	}
	public void setkRmDt_kTermInf_nTermProp(int index, int nTermProp) {
		this.kRmDt.setkTermInf_nTermProp(index, nTermProp);
	}

	public void setkRmDt_nAlmSts(int nAlmSts) {
		this.kRmDt.setnAlmSts(nAlmSts);
	}

	public void setkRmDt_nSecAlmSP(int nSecAlmSP) {
		this.kRmDt.setnSecAlmSP(nSecAlmSP);
	}

	public void setkRmDt_nTermInfNum(int nTermInfNum) {
		this.kRmDt.setnTermInfNum(nTermInfNum);
	}

	public void setkURL(String kURL) {
		this.kURL = kURL;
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
		out.writeInt(nRsltCd);
		out.writeString(kURL);
		out.writeParcelable(kRmDt, flags);
	}

	/**
	 * All fields keep their initializer values: client id from AppPrefs, result 0, an empty URL
	 * and an empty room object.
	 */
	public AiaccLibRmSeqInfoPrm(){
    }

}
