/*
 * Holds candidate data for an SDP exchange: a user fragment, a password, a count and a growing
 * list of candidate strings, and lets Android pass it between components as a Parcelable. Callers
 * append strings with addkCandiDate and later take a snapshot array from getArrayCandiDate. Within
 * this class the count changes only through setnCandNum or unparcelling, never by appending. The
 * parcel write and the private parcel constructor must handle the four parcelled values in the
 * same order.
 */
package jp.co.ixtevan.aiamedlibdef;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AiaMedLibCandidatePrm implements Parcelable {
    public String                           sUserFlagment = "";       /** sdp fileにcandidateのUserFlagment値*/
    public String                           sPassword = "";           /** sdp fileにcandidateのPassword値*/
    /**
     * Independent of kCandiBuf's size, so after three addkCandiDate calls it still reads 0 unless
     * setnCandNum was called.
     */
    public int                              nCandNum = 0;             /** candidate buffer件数*/
    public List<String>                     kCandiBuf = new ArrayList<>();  /** candidate buffer(sdp file)*/
    /**
     * Starts as ten null slots, and getArrayCandiDate replaces it with an exactly sized array. It
     * is not parcelled, so an unparcelled object has ten null slots again until that method runs.
     */
    public String[]                         kCandiBufArray = new String[10];
    
    /****************************************************************/
    /*  addkCandiDate                                          		*/
    /*    概要	  :candidate文字列の追加          				*/
    /*    Parameter1: String	sdata      						    */
    /*    Return 	none				                    			*/
    /*    Exception none                                            */
    /****************************************************************/
    public void addkCandiDate(String sdata){
        // Appends without checking for null or duplicates, and leaves nCandNum unchanged.
        kCandiBuf.add(sdata);
    }
    
    /****************************************************************/
    /*  getArrayCandiDate                                      		*/
    /*    概要	  :candidate文字列の取得          				*/
    /*    Parameter1: none	    							        */
    /*    Return 	String[]				                    		*/
    /*    Exception none                                            */
    /****************************************************************/
    public String[] getArrayCandiDate(){
        // Copies the list and converts the copy to an array sized to its current length. The array
        // is cached in kCandiBufArray, and a clone is returned so that editing the result leaves
        // the cache unchanged. With two stored strings the result has length 2, and with none it
        // has length 0.
        List<String> tmpList = new ArrayList<>(kCandiBuf);
        kCandiBufArray = tmpList.toArray(new String[(tmpList.size())]);
        return kCandiBufArray.clone();
    }
    
    
    /****************************************************************/
    /*  getnCandNum                                      			*/
    /*    概要	  :nCandNumの取得(candidate buffer件数)         */
    /*    Parameter1: none	                                        */
    /*    Return 	int				                    			*/
    /*    Exception none                                            */
    /****************************************************************/
     public int getnCandNum() {
        return nCandNum;
    }

    /****************************************************************/
    /*  getsPassword                                      			*/
    /*    概要	  :パスワードの取得             */
    /*    Parameter1: none	                                        */
    /*    Return 	String				                    		*/
    /*    Exception none                                            */
    /****************************************************************/
    public String getsPassword() {
        return sPassword;
    }

    /****************************************************************/
    /*  getsUserFlagment                                      		*/
    /*    概要	  :ユーザーフラグメント値の取得    */
    /*    Parameter1: none	                                        */
    /*    Return 	String				                    		*/
    /*    Exception none                                            */
    /****************************************************************/
    public String getsUserFlagment() {
        return sUserFlagment;
    }

    /****************************************************************/
    /*  setnCandNum                                      			*/
    /*    概要	  :パラメータをnCandNumにセット (candidate buffer)*/
    /*    Parameter1: short   nCandNum                              */
    /*    Return 	none				                    		*/
    /*    Exception none                                            */
    /****************************************************************/
    public void setnCandNum(short nCandNum) {
        // The short argument widens to int, so any value from -32768 to 32767 is stored unchanged.
        this.nCandNum = nCandNum;
    }

    /****************************************************************/
    /*  setsPassword                                      			*/
    /*    概要	  :パラメータをsPassword(パスワード)にセット   */
    /*    Parameter1: String   sPassword                            */
    /*    Return 	none				                    		*/
    /*    Exception none                                            */
    /****************************************************************/
    public void setsPassword(String sPassword) {
        this.sPassword = sPassword;
    }

    /****************************************************************/
    /*  setsUserFlagment                                      		*/
    /*    概要	  :パラメータをsUserFlagment(ユーザーフラグメント)にセット */
    /*    Parameter1: String   sUserFlagment                        */
    /*    Return 	none				                    		*/
    /*    Exception none                                            */
    /****************************************************************/
    public void setsUserFlagment(String sUserFlagment) {
        this.sUserFlagment = sUserFlagment;
    }

    // writeToParcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the user fragment, then the password, the count and the list, and the parcel
        // constructor reads them in this order. A new field must go at the same position in both,
        // and kCandiBufArray is not written.
        dest.writeString(sUserFlagment);
        dest.writeString(sPassword);
        dest.writeInt(nCandNum);
        dest.writeList(kCandiBuf);
        
    }

    public AiaMedLibCandidatePrm() {
    }

    /**
     * Field initializers run before this body, so kCandiBuf is already an empty list that readList
     * appends into.
     */
    private AiaMedLibCandidatePrm(Parcel src) {
        sUserFlagment = src.readString();
        sPassword = src.readString();
        nCandNum = src.readInt();
        src.readList(kCandiBuf, String.class.getClassLoader());
    }

    /**
     * Android reads this public static field to rebuild objects from a parcel, and
     * createFromParcel delegates to the private constructor.
     */
    public static final Parcelable.Creator<AiaMedLibCandidatePrm> CREATOR = new Creator<AiaMedLibCandidatePrm>() {
        @Override
        public AiaMedLibCandidatePrm createFromParcel(Parcel in) {
            return new AiaMedLibCandidatePrm(in);
        }

        @Override
        public AiaMedLibCandidatePrm[] newArray(int size) {
            return new AiaMedLibCandidatePrm[size];
        }
    };

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
