/*
 * Turns incoming RTP audio packets into an ordered stream of payloads that a reader takes with
 * getData. Each addDataNotify call only queues a task on the inherited single-thread executor, so
 * the warm-up counters, the jitter list and the last delivered sequence number are all updated
 * from one thread in arrival order. A packet first passes a warm-up check and is then stored in
 * the jitter list. Once five are held, each arrival sorts the list, hands the lowest packet's
 * payload (decrypted when a cipher was given) to the inherited output list, and trims the list by
 * a running average of its length.
 */
package jp.co.ixtevan.middle.bufferunit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.ixtevan.middle.rtpunit.RTPPacketAnalyzer;
import jp.co.ixtevan.middle.rtpunit.RTPPayloadCipher;

/******************************************************************************/
/**
 * 音声データ受信バッファである。
 */
/******************************************************************************/
public class AudioRecvBufferImpl  extends BaseBuffer<byte[]> implements IBuffer
{
	
	/*-------------------------------------------------------------------------*/
	/**
	 * コンストラクタ
	 */
	/*-------------------------------------------------------------------------*/
	public AudioRecvBufferImpl(RTPPayloadCipher rtpCipher,int audioSSRC)
	{
		m_rtpCipher = rtpCipher;
		m_iAudioSSRC = audioSSRC;
	}
	private void addDataNotifyInThread(byte[] bData)
	{
		// Runs on the worker thread; when more than 20 payloads wait for a reader, all are dropped
		// first, so with 21 waiting the list ends up holding only the new payload.
		if(RECV_BUFFER_THRESH<getBufferSize())
		{
			clearData();
		}
		super.addDataNotify(bData);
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
	 * @param byte[] 追加するデータ
	 */
	/*-------------------------------------------------------------------------*/
	@Override
	public void addDataNotify(final byte[] bDataArray)
	{
		// The method returns at once; tasks run one at a time in the order the calls were made.
		m_executor.submit(new Runnable() {
			@Override
			public void run() {
				// Packets are discarded until three calls in a row each came more than 10 ms after
				// the previous one, a quicker call resetting the count: calls at 0, 15, 30, 35,
				// 50, 65 and 80 ms give counts -, 1, 2, 0, 1, 2, 3, and the first packet buffered
				// is the one after 80 ms.
				if(0 == m_lAddInterval)
				{
					// 初めての場合に現在の時間を代入
					m_lAddInterval = System.currentTimeMillis();
					return;
				}
				else if(RECV_INTERVAL_COUNT_THRESH>m_iPassedCount)
				{
					// 継続的に呼ばれているかどうかの分析
					if(RECV_INTERVAL_TIME_THRESH<System.currentTimeMillis() - m_lAddInterval)
					{
						m_iPassedCount++;
					}
					else
					{
						m_iPassedCount = 0;
					}
					//準備ができるまで追加を行わない
					m_lAddInterval = System.currentTimeMillis();
					return;
				}
				if(RECV_BUFFER_THRESH<getBufferSize())
				{
					m_jitterList.remove(0);
				}
				//パケットをリストに追加する
				m_jitterList.add(new SortRTPPacket(bDataArray.clone(), RTPPacketAnalyzer.getSequenceNo(bDataArray)));
				// Until the flag is set, packets only accumulate; after that, each arrival
				// delivers at most one packet.
				if(isJitterBufferSaved)
				{
					//リストの中身を昇順に並び替える
					Collections.sort(m_jitterList,new SequenceNoComparator());
						
					//順番制御ができたパケットをとりだす
					m_sortRTPPacket = m_jitterList.get(0);
					
					// A repeat of the last delivered number produces no output and skips the
					// averaging below.
					if(m_sSequenceNo == RTPPacketAnalyzer.getSequenceNo(m_sortRTPPacket.m_bRTPPacketArray))
					{
						//シーケンス番号が同じ場合破棄
						m_jitterList.remove(0);
						return ;
					}
					m_sSequenceNo = RTPPacketAnalyzer.getSequenceNo(m_sortRTPPacket.m_bRTPPacketArray);
					
					if(m_rtpCipher != null)
					{
						// With a cipher, the payload is taken with the 10-byte tag length and
						// given to deCrypt with the whole packet, the header length, the
						// constructor's SSRC and the packet's sequence number.
						m_bPayloadArray = RTPPacketAnalyzer.getPayloadData(m_sortRTPPacket.m_bRTPPacketArray, CIPHER_TAG_LENGTH);
						m_rtpCipher.deCrypt(
								m_bPayloadArray, 
								m_sortRTPPacket.m_bRTPPacketArray, 
								RTPPacketAnalyzer.RTP_HEADER_LENGTH, 
								m_iAudioSSRC, 
								m_sortRTPPacket.m_sSequenceNo, 
								RTPPayloadCipher.EnumMediaKind.RTP_CIPHER_AUDIO);
					}
					else
					{
						// 暗号なしの場合はそのままペイロードを取り出す
						m_bPayloadArray = RTPPacketAnalyzer.getPayloadData(m_sortRTPPacket.m_bRTPPacketArray, 0);
					}
					//オーデイオデータだけ上のレイヤーに通知
					if(m_bPayloadArray != null)
					{
						// Only a non-null payload reaches readers, yet the packet is still counted
						// as delivered and removed below.
						addDataNotifyInThread(m_bPayloadArray);
					}
					// ジッターの平均化
					m_iAvgJitter = (int)((m_iAvgJitter*(1-JITTER_AVG_PARAM)) + (m_jitterList.size()*JITTER_AVG_PARAM));
					//平均ジッターの分、余分なリストをのぞいて削除
					if(JITTER_BUFFER_NUM< m_iAvgJitter)
					{
						// The average is three quarters of the old value plus a quarter of the
						// list length, truncated: from 6 with 9 held, 4.5 + 2.25 gives 6, which is
						// over 5, so 9 - 5 = 4 packets leave the front, the delivered one among
						// them, leaving 5.
						int size = m_jitterList.size()-JITTER_BUFFER_NUM;
						for(int i=0;i<size;i++)
						{
							m_jitterList.remove(0);
						}
					}
					else
					{
						//ジッターが平均ジッター未満になったら、受信の準備する。
						if(0 >= m_iAvgJitter)
						{
							// With the flag cleared, later arrivals accumulate again until five
							// are held.
							isJitterBufferSaved = false;
						}
						// Only the packet just delivered, still at the front, is removed.
						m_jitterList.remove(0);
					}
				}
				else {
					// ジッター周期分のパケットがそろったかチェック
					if(JITTER_BUFFER_NUM <= m_jitterList.size())
					{
						// Five are held now; delivery starts with the next arrival.
						isJitterBufferSaved = true;
					}
				}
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
	/******************************************************************************/
	/**
	 * RTPパケットとそのシーケンス番号を保持するクラス
	 */
	/******************************************************************************/
	public static class SortRTPPacket	
	{
		public byte[] m_bRTPPacketArray;
		public short   m_sSequenceNo;
		public SortRTPPacket(byte[] bArray, short sSequenceNo)
		{
			m_bRTPPacketArray = bArray;
			m_sSequenceNo = sSequenceNo;
		}
	}
	/******************************************************************************/
	/**
	 * シーケンス番号を昇順に並び替えるための比較クラス
	 */
	/******************************************************************************/
	public static class SequenceNoComparator implements Comparator<SortRTPPacket>,Serializable
	{
		public static final int JUDGE_COUNTUP_SEQUENCE_NUMBER = 10;	// シーケンス番号を繰り上がりしたかどうかを判断するための閾値
		/**
		 * 65536 is the size of the 16-bit sequence space, and half of it decides whether two
		 * numbers straddle the wrap.
		 */
		public static final int COUNTUP_VALUE = 1<<16;					// 繰り上がり時に数値をいくつ足すか
		
		public boolean m_isCountUp = false;					// シーケンス番号が繰り上がっているかのフラグ

		private SequenceNoComparator()
		{
		}
		/*-------------------------------------------------------------------------*/
		/**
		 * シーケンス番号を昇順に並び替えるためのオーバーライドメソッド
		 * @param SortRTPPacket　比較対象１のRtp付き番号
		 * @param SortRTPPacket　比較対象２のRtp付き番号
		 * @return int	比較結果
		 */
		/*-------------------------------------------------------------------------*/

		@Override
		public int compare(SortRTPPacket data1, SortRTPPacket data2)
		{

			// Sequence numbers are unsigned 16-bit values held in a short.
			int r1 = data1.m_sSequenceNo & 0xFFFF;
			int r2 = data2.m_sSequenceNo & 0xFFFF;

			// Numbers more than half the range apart lie on both sides of the wrap from 65535 to 0: the smaller one has
			// counted up past it.
			if(Math.abs(r1 - r2) > COUNTUP_VALUE / 2)
			{
				// 数値を足す
				if(r1 < r2)
				{
					// For data1 at 2 and data2 at 65535 the gap 65533 exceeds 32768, so r1 becomes
					// 65538 and data1 sorts after data2.
					r1 += COUNTUP_VALUE;
				}
				else
				{
					r2 += COUNTUP_VALUE;
				}
			}
			
			// 小さい方を前にする（同値の場合は1を返す）
			if( r1 < r2)
			{
				return -1;
			}
			else
			{
				// Equal numbers also give 1, so this never returns 0.
				return 1;
			}
		}

	}
	/******************************************************************************/
	/**
	 * 受信データ格納リスト
	 */
	/******************************************************************************/
	public List<SortRTPPacket> m_jitterList = Collections.synchronizedList(new ArrayList<SortRTPPacket>());
	public SortRTPPacket m_sortRTPPacket = null;			// 受信RTPパケットの格納用
	public byte[] m_bPayloadArray = null;					// 受信ペイロードデータを格納
	public boolean isJitterBufferSaved = false;			// ジッター周期分そろっているかのフラグ
	public RTPPayloadCipher m_rtpCipher = null; 			//ペイロード暗号クラス
	public short m_sSequenceNo = 0;						//受信音声データのシーケンス番号
	public int m_iAudioSSRC = 0;							// 下位層から渡されるSSRC
	public int m_iAvgJitter = 0;						// 平均ジッター
	public int m_iPassedCount = 0;						// 呼び出し間隔が閾値を超えた連続回数
	public long m_lAddInterval = 0;					// 前回呼ばれた時刻を記録
	
	/*-------------------------------------------------------------------------*/
	/**
	 * addDataNotify の連続呼び出しがあるかのタイムインターバル（連続的に呼ばれているかの判断のため使う変数）
	 */
	public final int RECV_INTERVAL_TIME_THRESH = 10; 
	/*-------------------------------------------------------------------------*/
	/**
	 * addDataNotify の連続呼び出しが連続何回あるかの閾値
	 */
	public final int RECV_INTERVAL_COUNT_THRESH = 3; 
	/*-------------------------------------------------------------------------*/
	/**
	 * 音声受信バッファの容量
	 */
	public final int RECV_BUFFER_THRESH = 20;
	/*-------------------------------------------------------------------------*/
	/**
	 * ジッター周期数
	 */
	public final int JITTER_BUFFER_NUM = 5;							// ジッターの周期数
	/*-------------------------------------------------------------------------*/
	/**
	 * 暗号タグの長さ
	 */
	public final int CIPHER_TAG_LENGTH = 10;
	/*-------------------------------------------------------------------------*/
	/**
	 * 平均ジッターの指数平均計算のためのパラメータ
	 */
	public final double JITTER_AVG_PARAM = 0.25;	
}
