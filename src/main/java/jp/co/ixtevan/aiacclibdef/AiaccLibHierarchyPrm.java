/*
 * Holds a path of name levels as an array of AiaccLibStringPrm plus a count nNum. The string
 * setter splits a slash-separated name into levels and sets both fields, while the array setter
 * replaces only the array; the readers either take the first nNum entries or join entries with "/"
 * up to the first null or empty one.
 */
package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 階層構成情報のパラメータクラス
 */
public class AiaccLibHierarchyPrm implements Parcelable {
	public int nNum;

	public AiaccLibStringPrm[] akHierarchy;

	public AiaccLibHierarchyPrm() {
		nNum = 0;
		// The default array has ten slots, all null, while setAkHierarchy(String) builds an
		// eight-slot one.
		akHierarchy = new AiaccLibStringPrm[10];
	}

	private AiaccLibHierarchyPrm(Parcel in) {
		nNum = in.readInt();
		akHierarchy = in.createTypedArray(AiaccLibStringPrm.CREATOR);
	}

	public int getnNum() {
		return nNum;
	}

	// 配列の複製を戻す
	public AiaccLibStringPrm[] getAkHierarchy() {
		if (akHierarchy == null)
			return null;
		return akHierarchy.clone();
	}

	// 先頭nNum件をString型の配列で取得する
	public String[] getAkHierarchyStrAry() {
		// Trusts nNum: each of the first nNum slots must hold a non-null entry or this throws;
		// with nNum 0 it returns an empty array.
		String[] tmp = new String[nNum];
		for (int i = 0; i < nNum; i++) {
			tmp[i] = akHierarchy[i].getStrBody();
		}
		return tmp;
	}

	// 「/」で階層を連結した文字列を取得する
	public String getAkHierarchyWithSlash() {
		String tmp = "";
		if (akHierarchy != null) {
			for (AiaccLibStringPrm stringPrm : akHierarchy) {
				// A gap ends the path here: levels "a", "", "b" join to just "a".
				if (stringPrm == null || stringPrm.getStrBody().equals(""))
					break;
				if (tmp.length() == 0)
					tmp = stringPrm.getStrBody();
				else
					tmp += "/" + stringPrm.getStrBody();
			}
		}
		return tmp;
	}

	public void setnNum(int _nNum) {
		nNum = _nNum;
	}

	/**
	 * Only the array is replaced, with a shallow copy, so nNum must be set separately to match.
	 */
	public void setAkHierarchy(AiaccLibStringPrm[] _akHierarchy) {
		if (_akHierarchy == null)
			akHierarchy = null;
		else
			akHierarchy = _akHierarchy.clone();
	}

	// 「/」で最大8階層に分割してパラメータへセットする
	public void setAkHierarchy(String termName) {
		AiaccLibStringPrm[] tmp = new AiaccLibStringPrm[8];
		// The limit yields at most eight pieces, the last keeping any further slashes, and
		// trailing empty pieces stay: "a/b/" gives "a", "b", "" and nNum 3, leaving slots 3 to 7
		// null. A null termName throws NullPointerException.
		String[] tmpAry = termName.split("/", 8);
		for (int i = 0; i < tmpAry.length; i++) {
			tmp[i] = new AiaccLibStringPrm();
			tmp[i].setAiaccLibStringPrm(tmpAry[i].length(), tmpAry[i]);
		}
		nNum = tmpAry.length;
		akHierarchy = tmp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.nNum);
		dest.writeTypedArray(this.akHierarchy, flags);
	}

	public static final Parcelable.Creator<AiaccLibHierarchyPrm> CREATOR = new Parcelable.Creator<AiaccLibHierarchyPrm>() {
		public AiaccLibHierarchyPrm createFromParcel(Parcel in) {
			return new AiaccLibHierarchyPrm(in);
		}

		public AiaccLibHierarchyPrm[] newArray(int size) {
			return new AiaccLibHierarchyPrm[size];
		}
	};
}
