/*
 * Holds room data: a declared terminal count, a list of AiaccLibTermDtPrm terminal entries, a
 * security-alarm flag and an alarm state. Entries are created with addkTermInf and then filled by
 * list index through the setkTermInf_* methods. The object round-trips through a Parcel in the
 * order count, list, flag, state.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AiaccLibRmDtPrm implements Parcelable  {
	public int nTermInfNum = 0;	// 端末情報数
	public List<AiaccLibTermDtPrm> kTermInf = new ArrayList<AiaccLibTermDtPrm>();	// 端末情報
	public int nSecAlmSP = 0;		// セキュリティアラーム付
	public int nAlmSts = 0;		// アラーム中
	
    /**
     * The defaults are all overwritten from the Parcel. The fresh list matters because readList
     * appends into an existing list.
     */
    private AiaccLibRmDtPrm(Parcel in){
		nTermInfNum = 0;	// 端末情報数
		kTermInf = new ArrayList<AiaccLibTermDtPrm>();	// 端末情報
		nSecAlmSP = 0;		// セキュリティアラーム付
		nAlmSts = 0;		// アラーム中

    	nTermInfNum = in.readInt();
    	in.readList(kTermInf,AiaccLibTermDtPrm.class.getClassLoader());
    	nSecAlmSP = in.readInt();
    	nAlmSts = in.readInt();
    }
    
    public static final Parcelable.Creator<AiaccLibRmDtPrm> CREATOR = new Parcelable.Creator<AiaccLibRmDtPrm>() {
        public AiaccLibRmDtPrm createFromParcel(Parcel in) {
            return new AiaccLibRmDtPrm(in);
        }

		public AiaccLibRmDtPrm[] newArray(int size) {
            return new AiaccLibRmDtPrm[size];
        }
    };

    /**
     * Passing 0 empties the list first, so filling entries with indexes 0, 1, 2 and so on rebuilds
     * it from scratch. Any other index only appends a new default entry at the end, whatever its
     * value.
     */
    public void addkTermInf(int index) {
		if(index == 0){
			this.kTermInf.clear();
		}
		this.kTermInf.add(new AiaccLibTermDtPrm());
	}

	public List<AiaccLibTermDtPrm> getkTermInf() {
        return this.kTermInf;
    }

    public int getnAlmSts() {
        return this.nAlmSts;
    }

    public int getnSecAlmSP() {
        return this.nSecAlmSP;
    }

    /**
     * Returns the stored count, which is set through setnTermInfNum and not taken from
     * kTermInf.size().
     */
    public int getnTermInfNum() {
        return this.nTermInfNum;
    }

    /**
     * index must point at an existing entry, so addkTermInf must already have added it; otherwise
     * get throws IndexOutOfBoundsException.
     */
    public void setkTermInf_AkTermName(int index, String akTermName, int nameIndex) {
        this.kTermInf.get(index).setAkTermName(akTermName, nameIndex);
    }

    public void setkTermInf_nCmrSts(int index, int nCmrSts) {
        this.kTermInf.get(index).setnCmrSts(nCmrSts);  
    }

    public void setkTermInf_nEntKyTp(int index, int nEntKyTp) {
        this.kTermInf.get(index).setnEntKyTp(nEntKyTp);  
    }

    public void setkTermInf_nProcFlg(int index, int nProcFlg) {
        this.kTermInf.get(index).setnProcFlg(nProcFlg);  
    }

    public void setkTermInf_nTermID(int index, int nTermID) {
        this.kTermInf.get(index).setnTermID(nTermID);  
    }

    public void setkTermInf_nTermKind(int index, int nTermKind) {
        this.kTermInf.get(index).setnTermKind(nTermKind);  
    }

    public void setkTermInf_nTermProp(int index, int nTermProp) {
        this.kTermInf.get(index).setnTermProp(nTermProp); 
    }

    public void setnAlmSts(int nAlmSts) {
        this.nAlmSts = nAlmSts;
    }

    public void setnSecAlmSP(int nSecAlmSP) {
 
        this.nSecAlmSP = nSecAlmSP;
    }

    public void setnTermInfNum(int nTermInfNum) {

        this.nTermInfNum = nTermInfNum;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.nTermInfNum);

		// Each entry is written as a Parcelable value, which readList rebuilds with
		// AiaccLibTermDtPrm's class loader.
		dest.writeList(this.kTermInf);
		
		dest.writeInt(this.nSecAlmSP);
		
		dest.writeInt(this.nAlmSts);
	}
    
   public AiaccLibRmDtPrm(){
		nTermInfNum = 0;	// 端末情報数
		kTermInf = new ArrayList<AiaccLibTermDtPrm>();	// 端末情報
		nSecAlmSP = 0;		// セキュリティアラーム付
		nAlmSts = 0;		// アラーム中
    }

}
