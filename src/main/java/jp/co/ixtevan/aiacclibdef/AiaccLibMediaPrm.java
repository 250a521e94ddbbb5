package jp.co.ixtevan.aiacclibdef;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * AIACC Media Info.
 */
public class AiaccLibMediaPrm implements Parcelable,
		Cloneable {

	/**
	 * A no-argument constructor is required alongside the parcel and copy constructors; it leaves
	 * every field at its declared default.
	 */
	public AiaccLibMediaPrm() {
	}

	public static final Creator<AiaccLibMediaPrm> CREATOR = new Creator<AiaccLibMediaPrm>() {
		public AiaccLibMediaPrm createFromParcel(Parcel in) {
			return new AiaccLibMediaPrm(in);
		}

		public AiaccLibMediaPrm[] newArray(int size) {
			return new AiaccLibMediaPrm[size];
		}
	};

	public String kIpAddr = "0.0.0.0"; // IP Address
	public int nPort = 0; // Voice Data Communication Port

	public int[] anSoundCodec = new int[2]; // Voice
																// codec
	public int[] anVideoCodec = new int[2]; // Video
																// codec

	public int[] anSoundPayloadType = new int[2]; // Payload

																			// type
																			// for
																			// voice
																			// codec
	public int[] anVideoPayloadType = new int[2]; // Payload

																			// type
																			// for
																			// video
																			// codec
	public int nFecPayloadType = 0; // Payload type for Error correction data

	public String kFP = ""; // Digital fingerprint
	public String kUfrag = ""; // Username
	public String kPwd = ""; // password
	public int nCandiNum = 0; // Number of Candidate data
	public List<String> kCandiDate = new ArrayList<String>(); // Condidate data
	public String[] kCandiDateArray; // Condidate data(String[])
	public int nSoundSsrc = 0; // SSRC value for voice communication
	public int nVideoSsrc = 0; // SSRC value for video communication

	/**
	 * Get plural number of voice codecs which can be used for communication.
	 * Lower index has higher priority.
	 * 
	 * @return Plural number of voice codecs
	 */
	public int[] getAnSoundCodec() {
		// The cloning getters and setters keep callers from sharing the internal arrays. Null
		// passes through unchanged in both directions.
		if (anSoundCodec == null) {
			return null;
		}
		return anSoundCodec.clone();
	}

	/**
	 * Set voice codecs which can be used for communication
	 * 
	 * @param anSoundCodec
	 *            Plural number of voice codes.Lower index has higher priority.
	 */
	public void setAnSoundCodec(int[] anSoundCodec) {
		if (anSoundCodec == null) {
			this.anSoundCodec = null;
		} else {
			this.anSoundCodec = anSoundCodec.clone();
		}
	}

	/**
	 * Get plural number of video codecs which can be used for communication.
	 * Lower index has higher priority.
	 * 
	 * @return Plural number of video codecs
	 */
	public int[] getAnVideoCodec() {
		if (anVideoCodec == null) {
			return null;
		}
		return anVideoCodec.clone();
	}

	/**
	 * Set video codecs which can be used for communication
	 * 
	 * @param anVideoCodec
	 *            Plural number of video codecs.Lower index has higher
	 *            priority.
	 */
	public void setAnVideoCodec(int[] anVideoCodec) {
		if (anVideoCodec == null) {
			this.anVideoCodec = null;
		} else {
			this.anVideoCodec = anVideoCodec.clone();
		}
	}

	/**
	 * Get plural number of packet type for voice codecs.
	 * 
	 * @return Plural number of packet type for voice codecs
	 */
	public int[] getAnSoundPayloadType() {
		if (anSoundPayloadType == null) {
			return null;
		}
		return anSoundPayloadType.clone();
	}

	/**
	 * Set packet type for voice codecs
	 * 
	 * @param anSoundPayloadType
	 *            Plural number of packet type for voice codecs
	 */
	public void setAnSoundPayloadType(int[] anSoundPayloadType) {
		if (anSoundPayloadType == null) {
			this.anSoundPayloadType = null;
		} else {
			this.anSoundPayloadType = anSoundPayloadType.clone();
		}
	}

	/**
	 * Get plural number of packet type for video codecs
	 * 
	 * @return Plural number of packet type for video codecs
	 */
	public int[] getAnVideoPayloadType() {
		if (anVideoPayloadType == null) {
			return null;
		}
		return anVideoPayloadType.clone();
	}

	/**
	 * Set packet type for video codecs
	 * 
	 * @param anVideoPayloadType
	 *            Plural number of packet type for video codecs
	 */
	public void setAnVideoPayloadType(int[] anVideoPayloadType) {
		if (anVideoPayloadType == null) {
			this.anVideoPayloadType = null;
		} else {
			this.anVideoPayloadType = anVideoPayloadType.clone();
		}
	}

	/**
	 * Get communication target IP Address.
	 * 
	 * @return Communication target IP Address
	 */
	public String getkIpAddr() {
		return kIpAddr;
	}

	/**
	 * Set communication target IP Address
	 * 
	 * @param kIpAddr
	 *            Communication target IP Address
	 */
	public void setkIpAddr(String kIpAddr) {
		this.kIpAddr = kIpAddr;
	}

	/**
	 * Get communication target port number
	 * 
	 * @return Communication target port number
	 */
	public int getnPort() {
		return nPort;
	}

	/**
	 * Set communication target port number
	 * 
	 * @param nPort
	 *            Communication target port number
	 */
	public void setnPort(int nPort) {
		this.nPort = nPort;
	}

	/**
	 * Get packet type for Error correction data
	 * 
	 * @return Packet type for Error correction data
	 */
	public int getnFecPayloadType() {
		return nFecPayloadType;
	}

	/**
	 * Set packet type for Error correction data
	 * 
	 * @param nFecPayloadType
	 *            Packet type for Error correction data
	 */
	public void setnFecPayloadType(int nFecPayloadType) {
		this.nFecPayloadType = nFecPayloadType;
	}

	/**
	 * Get Digital fingerprint
	 * 
	 * @return Digital fingerprint
	 */
	public String getkFP() {
		return kFP;
	}

	/**
	 * Set Digital fingerprint
	 * 
	 * @param kFP
	 *            Digital fingerprint
	 */
	public void setkFP(String kFP) {
		this.kFP = kFP;
	}

	/**
	 * Get Username
	 * 
	 * @return Username
	 */
	public String getkUfrag() {
		return kUfrag;
	}

	/**
	 * Set Username
	 * 
	 * @param kUfrag
	 *            Username
	 */
	public void setkUfrag(String kUfrag) {
		this.kUfrag = kUfrag;
	}

	/**
	 * Get Password
	 * 
	 * @return Password
	 */
	public String getkPwd() {
		return kPwd;
	}

	/**
	 * Set Password
	 * 
	 * @param kPwd
	 *            Password
	 */
	public void setkPwd(String kPwd) {
		this.kPwd = kPwd;
	}

	/**
	 * Get number of Candidate data
	 * 
	 * @return Number of Candidate data
	 */
	public int getnCandiNum() {
		return nCandiNum;
	}

	/**
	 * Set number of Candidate data
	 * 
	 * @param nCandiNum
	 *            Number of Candidate data
	 */
	public void setnCandiNum(int nCandiNum) {
		this.nCandiNum = nCandiNum;
	}

	/**
	 * Get Candidate data
	 * 
	 * @return Candidate data
	 */
	public List<String> getkCandiDate() {
		// This returns the live list, not a copy, so callers can change this object's candidates
		// directly.
		return kCandiDate;
	}

	/**
	 * add Candidate data to List object
	 * 
	 * @param kCandiDate
	 *            Candidate data
	 */
	public void addkCandiDate(String kCandiDate) {
		this.kCandiDate.add(kCandiDate);
	}

	/**
	 * Clear Candidate data
	 */
	public void clearCandiDate() {
		this.kCandiDate.clear();
	}

	/**
	 * Get SSRC value for voice communication
	 * 
	 * @return SSRC value for voice communication
	 */
	public int getnSoundSsrc() {
		return nSoundSsrc;
	}

	/**
	 * Set SSRC value for voice communication
	 * 
	 * @param nSoundSsrc
	 *            SSRC value for voice communication
	 */
	public void setnSoundSsrc(int nSoundSsrc) {
		this.nSoundSsrc = nSoundSsrc;
	}

	/**
	 * Get SSRC value for video communication
	 * 
	 * @return SSRC value for video communication
	 */
	public int getnVideoSsrc() {
		return nVideoSsrc;
	}

	/**
	 * Set SSRC value for video communication
	 * 
	 * @param nVideoSsrc
	 *            SSRC value for video communication
	 */
	public void setnVideoSsrc(int nVideoSsrc) {
		this.nVideoSsrc = nVideoSsrc;
	}

	/**
	 * Get candidate informations of Candidate data
	 * 
	 * @param i
	 *            number of Candidate data
	 * @return Candidate data
	 */
	public String getCandiDate(int i) {
		// This throws IndexOutOfBoundsException when i is outside 0 to size-1; nCandiNum is not
		// consulted.
		return kCandiDate.get(i);
	}

	/**
	 * Get Candidate data as character string array
	 * 
	 * @return Candidate data
	 */
	public String[] getArrayCandiDate() {
		// This rebuilds kCandiDateArray from the current list on every call and returns a copy.
		// Later changes to the list or to the returned array do not affect each other.
		List<String> list = new ArrayList<String>(kCandiDate);
		kCandiDateArray = list.toArray(new String[list.size()]);
		return kCandiDateArray.clone();
	}

	/**
	 * The value 0 means no file descriptors are carried in the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here must match the parcel constructor one for one. Adding, removing or
	 * reordering a field on only one side shifts every later read.
	 */
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.kIpAddr);
		dest.writeInt(this.nPort);
		dest.writeIntArray(this.anSoundCodec);
		dest.writeIntArray(this.anVideoCodec);
		dest.writeIntArray(this.anSoundPayloadType);
		dest.writeIntArray(this.anVideoPayloadType);
		dest.writeInt(this.nFecPayloadType);
		dest.writeString(this.kFP);
		dest.writeString(this.kUfrag);
		dest.writeString(this.kPwd);
		// nCandiNum travels separately from kCandiDate and is never checked against its size, so
		// the two can disagree after unparcelling.
		dest.writeInt(this.nCandiNum);
		// kCandiDateArray is not written; on the receiving side it stays null until
		// getArrayCandiDate is called.
		dest.writeList(this.kCandiDate);
		dest.writeInt(this.nSoundSsrc);
		dest.writeInt(this.nVideoSsrc);
	}

	/**
	 * Clone method
	 */
	public AiaccLibMediaPrm clone() {
		// This deep-copies the arrays and the candidate list so the copy and the source can be
		// changed independently; a null array stays null in the copy. An exception is printed
		// and swallowed, and then the returned object is partly copied, or null if super.clone
		// itself failed.
		AiaccLibMediaPrm imp=null;
		try{
		 imp = (AiaccLibMediaPrm) super.clone();
		imp.anSoundCodec = this.getAnSoundCodec();
		
		imp.anVideoCodec = this.getAnVideoCodec();
		imp.anSoundPayloadType =this.getAnSoundPayloadType();

		imp.anVideoPayloadType = this.getAnVideoPayloadType();
		imp.kCandiDate = new ArrayList<String>(this.kCandiDate);
		// getArrayCandiDate also sets this object's own kCandiDateArray as a side effect.
		if (this.kCandiDateArray == null) {
			imp.kCandiDateArray = this.getArrayCandiDate();
		} else {
			imp.kCandiDateArray = this.kCandiDateArray.clone();
		}}
		catch(Exception e){
			e.printStackTrace();
		}
		return imp;
	}

	/**
	 * Copy constructor method
	 */
	public AiaccLibMediaPrm(AiaccLibMediaPrm imp) {
		this.kIpAddr = imp.getkIpAddr();
		this.nPort = imp.getnPort();
		this.anSoundCodec = imp.getAnSoundCodec();
		this.anVideoCodec = imp.getAnVideoCodec();
		this.anSoundPayloadType = imp.getAnSoundPayloadType();
		this.anVideoPayloadType = imp.getAnVideoPayloadType();
		this.nFecPayloadType = imp.getnFecPayloadType();
		this.kFP = imp.getkFP();
		this.kUfrag = imp.getkUfrag();
		this.kPwd = imp.getkPwd();
		this.nCandiNum = imp.getnCandiNum();
		this.kCandiDate = new ArrayList<String>(imp.getkCandiDate());
		this.nSoundSsrc = imp.getnSoundSsrc();
		this.nVideoSsrc = imp.getnVideoSsrc();
	}

	private AiaccLibMediaPrm(Parcel in) {
		this.kIpAddr = in.readString();
		this.nPort = in.readInt();
		// createIntArray makes each array at the written length, or null where null was written.
		this.anSoundCodec = in.createIntArray();
		this.anVideoCodec = in.createIntArray();
		this.anSoundPayloadType = in.createIntArray();
		this.anVideoPayloadType = in.createIntArray();
		this.nFecPayloadType = in.readInt();
		this.kFP = in.readString();
		this.kUfrag = in.readString();
		this.kPwd = in.readString();
		this.nCandiNum = in.readInt();
		// readList appends to the existing list. The list starts empty here, so the result holds
		// exactly the written candidates.
		in.readList(this.kCandiDate, String.class.getClassLoader());
		this.nSoundSsrc = in.readInt();
		this.nVideoSsrc = in.readInt();
	}
}
