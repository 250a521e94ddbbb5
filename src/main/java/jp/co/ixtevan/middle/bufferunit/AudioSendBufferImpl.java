/*
 * Wraps outgoing audio payloads in RTP packets and queues the packets for a reader to take with
 * getData. addDataNotify copies each payload into a pending list and submits one task per payload
 * to the inherited single-thread executor. Each task takes the oldest pending payload, builds a
 * packet from it, encrypts it when a cipher was given, and appends it to the inherited output
 * list. Sequence number, timestamp and marker are header state that every built packet advances,
 * so packets are built one at a time in order on that single worker thread.
 */
package jp.co.ixtevan.middle.bufferunit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import jp.co.ixtevan.middle.rtpunit.RTPPayloadCipher;

/******************************************************************************/
/**
 * 音声データ送信バッファである。
 */
/******************************************************************************/
public class AudioSendBufferImpl extends BaseBuffer<byte[]> implements IBuffer
{
	
	/*-------------------------------------------------------------------------*/
	/**
	 * コンストラクタ
	 * @param rtpCipher ペイロード暗号クラス（暗号なしの場合はnull）
	 * @param audioPT 音声のペイロードタイプ
	 * @param fecPT FECのペイロードタイプ
	 * @param audioSSRC 音声のSSRC
	 */
	/*-------------------------------------------------------------------------*/
	public AudioSendBufferImpl(RTPPayloadCipher rtpCipher,int audioPT, int fecPT,int audioSSRC)
	{
		// A null cipher sends packets unencrypted and without tag space.
		m_rtpCipher = rtpCipher;
		m_iAudioPayloadType = audioPT;
		m_iFECPayloadType = fecPT;
		m_iAudioSSRC = audioSSRC;
		Random r = new Random();
		// Sequence number and timestamp start at random values; the cast keeps the low 16 bits of
		// the random int.
		m_sSequenceNumber = (short)r.nextInt();
		m_iTimestamp = r.nextInt();
	}
	private void addDataNotifyInThread(byte[] bPacket)
	{
		super.addDataNotify(bPacket);
	}
	private ArrayList<byte[]> makeRTPAudioList(byte[] bPacket, byte[] bFecPacket1, byte[] bFecPacket2, byte[] bFecPacket3)
	{
		if(null == bPacket
				|| null == bFecPacket1 
				|| null == bFecPacket2 
				|| null == bFecPacket3)
		{
			return null;
		}
		
		ArrayList<byte[]> ret = null;
		if(0<m_iFECPayloadType)
		{
			ret = new ArrayList<byte[]>(9);
			ret.add(makeRTPPacket(bPacket));
			ret.add(makeRTPPacket(bFecPacket1));
			ret.add(makeRTPPacket(bFecPacket2));
			ret.add(makeRTPPacket(bFecPacket3));
		}
		else
		{
			ret = new ArrayList<byte[]>(4);
			ret.add(makeRTPPacket(bPacket));
			ret.add(makeRTPPacket(bFecPacket1));
			ret.add(makeRTPPacket(bFecPacket2));
			ret.add(makeRTPPacket(bFecPacket3));
		}
		return ret;
	}
	@SuppressWarnings("unused")
	private byte[] makeRTPPacketWithFEC(byte[] bFecMarkerRtpPacket,byte[] bPayload)
	{
		return null;
	}
	/**
	 * Builds one packet from the current header fields, then advances them for the next one; a
	 * 160-byte payload with a cipher gives an array of 12 + 160 + 10 = 182 bytes.
	 */
	private byte[] makeRTPPacket(byte[] bPayload)
	{
		//固定ヘッダーを作成（送信時に毎回）。-------------------------------
		m_bPadding = 0;
		m_bExtension = 0;//拡張ヘッダーがある場合は"1"	
		m_bCC = 0;		//CSRC使う場合はそのリスト数
		// パケット長は、ヘッダー長＋ペイロード長＋暗号タグ長（暗号なしの場合は0）になる。
		byte[] bRTPPacketArray = new byte[RTP_HEADER_LENGTH + bPayload.length+(m_rtpCipher != null ? CIPHER_TAG_LENGTH : 0)]; // 暗号タグの長さ分を加える

		// ここからはRTPヘッダー情報をセット---------------------------------------------------
		// VERが１バイト目の上位２ビットに、残り６ビットは０で固定
		bRTPPacketArray[0] = (byte)(((VERSION << 6)&0xC0) 
				| ((m_bPadding << 5)&0x20) 
				| ((m_bExtension << 4)&0x10) 
				| (m_bCC & 0x0F));
		
		// Marker goes in the top bit and the payload type in the low 7 bits: marker 1 with type 96
		// gives 0x80 | 0x60 = 0xE0, and a type above 127 loses its high bits.
		bRTPPacketArray[1] = (byte)(((m_bMaker << 7) &0x80) | (m_iAudioPayloadType & 0x7F));
				
		// Sequence number, timestamp and SSRC are written big-endian into bytes 2-3, 4-7 and 8-11.
		bRTPPacketArray[2] = (byte)((m_sSequenceNumber >> 8)&0xFF);//（上位byte）
		bRTPPacketArray[3] = (byte)(m_sSequenceNumber&0xFF); 		//（下位byte）
				
		bRTPPacketArray[4] = (byte)((m_iTimestamp >> 24)&0xFF);		//（上位byte）
		bRTPPacketArray[5] = (byte)((m_iTimestamp >> 16)&0xFF);
		bRTPPacketArray[6] = (byte)((m_iTimestamp >> 8)&0xFF);
		bRTPPacketArray[7] = (byte)(m_iTimestamp&0xFF); 				//（下位byte）
			
		bRTPPacketArray[8] = (byte)((m_iAudioSSRC >> 24)	&0xFF);		//（上位byte）
		bRTPPacketArray[9] = (byte)((m_iAudioSSRC >> 16)	&0xFF);
		bRTPPacketArray[10] = (byte)((m_iAudioSSRC >> 8)&0xFF);
		bRTPPacketArray[11] = (byte)(m_iAudioSSRC & 0xFF); 				//（下位byte）
				
		// ペイロードをのせる----------------------------------------------------------------
		System.arraycopy(bPayload, 0, bRTPPacketArray, RTP_HEADER_LENGTH, bPayload.length); 
		
		//暗号かを行う場合
		if(m_rtpCipher != null)
		{
			// RTPヘッダーとペイロードを暗号化する
			m_rtpCipher.enCrypt(
					bRTPPacketArray,
					bPayload,
					RTP_HEADER_LENGTH,
					m_iAudioSSRC, 
				m_sSequenceNumber);
		}
		
		// Advanced only after encryption, so the cipher sees the number written in this header; as
		// a short it steps from 32767 to -32768, which is 0x7FFF then 0x8000 on the wire.
		m_sSequenceNumber++; // 送信後にシーケンス番号を更新
		// Int overflow wraps, which matches the 32-bit timestamp field.
		m_iTimestamp += bPayload.length; // 送信後にタイムスタンプを更新（ペイロード長を加算）
		// Since the field starts at 1, only the first packet built carries the marker.
		m_bMaker = 0; //前につけたマーカーをなくす
		return bRTPPacketArray.clone();
	}
	@Override
	public void clearData()
	{
		super.clearData();
	}
	@Override
	public int getBufferSize()
	{
		return super.getBufferSize();
	}
	/*-------------------------------------------------------------------------*/
	/**
	 * データを追加する。
	 * <br>
	 * @param bData 追加するデータ
	 */
	/*-------------------------------------------------------------------------*/
	@Override
	public void addDataNotify(byte[] bData)
	{
		// 無効値のときは処理なし
		if(null == bData)
		{
			return;
		}
		// The constructor stores the given type, so passing -1 there drops every payload.
		if(DEFAULT_PAYLOAD_TYPE == m_iAudioPayloadType)
		{
			// まだ pt が渡っていなければ何もせず終了
			return;
		}
		// A copy is stored, so the caller may reuse its array; one task is submitted per stored
		// payload, and because tasks run one at a time in order, each removes the payload it was
		// submitted for.
		m_payloadList.add(bData.clone());
		
		m_executor.submit(new Runnable() {
			@Override
			public void run() {
				//一つ一つパケットに乗せて送る処理。
				addDataNotifyInThread(makeRTPPacket(m_payloadList.get(0)));
				m_payloadList.remove(0);

			}
		});
		
	}
	/*-------------------------------------------------------------------------*/
	/**
	 * データを取得する。
	 * データの取得ができない場合には待ち時間まで待ち、
	 * 待ち時間以内で取得できた場合にはデータを返し、
	 * 取得できない場合にはnullを返す。
	 * <br>
	 * @param dwDelayTime 待ち時間（ミリ秒）
	 * @return byte[] 取得したデータ
	 */
	/*-------------------------------------------------------------------------*/
	@Override
	public byte[] getData(long dwDelayTime)
	{
		return super.getData(dwDelayTime);
	}
	public List<byte[]> m_rtpPacketList = null;
	public RTPPayloadCipher m_rtpCipher = null;	// 暗号クラス
	/*-------------------------------------------------------------------------*/
	/**
	 * パディング
	 */
	public byte m_bPadding = 0;
	/*-------------------------------------------------------------------------*/
	/**
	 * 拡張部があるかどうか(拡張ヘッダーのあるときは「１」)
	 */
	public byte m_bExtension = 0;
	/*-------------------------------------------------------------------------*/
	/**
	 * CSRCの数
	 */
	public byte m_bCC = 0;
	/*-------------------------------------------------------------------*/
	/*
	 * マーカー（最初のパケットのみ1）
	 */
	public byte m_bMaker = 1;
	/******************************************************************************/
	/**
	 * RTP : シーケンス番号
	 */
	/******************************************************************************/
	public short m_sSequenceNumber = 0;
	/******************************************************************************/
	/**
	 * RTP : タイムスタンプ
	 */
	/******************************************************************************/
	public int m_iTimestamp = 0;
	
	public int m_iAudioSSRC = 0;				// 下位層から渡されるSSRC
	public int m_iAudioPayloadType = -1;		// ペイロードタイプ
	public int m_iFECPayloadType = -1;			//FECのタイプ
	
	/*-------------------------------------------------------------------------*/
	/**
	 * RTP の VER
	 */
	public final byte VERSION = 2;
	/*-------------------------------------------------------------------------*/
	/**
	 * デフォルト ペイロードタイプ（未設定）
	 */
	public final int DEFAULT_PAYLOAD_TYPE = -1;
	/*-------------------------------------------------------------------------*/
	/**
	 * RTP ヘッダーの長さ
	 */
	public final int RTP_HEADER_LENGTH = 12;
	/*-------------------------------------------------------------------------*/
	/**
	 * 暗号タグの長さ
	 */
	public final int CIPHER_TAG_LENGTH = 10;
	/*-------------------------------------------------------------------------*/
	/**
	 * 送信待ちペイロードのリスト
	 */
	public List<byte[]> m_payloadList = Collections.synchronizedList(new ArrayList<byte[]>());
	public final int SAVE_PAYLOAD_TEMP_NUM = 4;
}
