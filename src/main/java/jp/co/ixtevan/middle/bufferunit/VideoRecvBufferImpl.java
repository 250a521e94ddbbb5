/*
 * Reorders incoming RTP video packets by sequence number and reassembles their payloads into
 * timestamped records for the base buffer. addDataNotify hands each packet to the base class
 * executor. The task adds the packet to m_videoList and, once ten packets are held, sorts the list
 * and consumes only its head, so the list works as a ten-packet reordering window. A head that
 * repeats the last sequence number is dropped, and a gap resets assembly and waits for the next
 * SPS. Accepted payloads are decrypted when a cipher was given; FU-A fragments are then joined
 * into one frame, while SPS, PPS and filler units are passed on singly, each prefixed with the RTP
 * timestamp. Finished records go to the base class through addDataNotifyInThread.
 */
package jp.co.ixtevan.middle.bufferunit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.ixtevan.middle.rtpunit.RTPPacketAnalyzer;
import jp.co.ixtevan.middle.rtpunit.RTPPayloadCipher;

/**
 *
 * <p><b>VideoRecvBuffer</b></p>
 * <p>
 * Video受信用クラス
 * </p>
 */
public class VideoRecvBufferImpl extends BaseBuffer<byte[]>implements IBuffer{
    //バイナリからバイトへの変換
    public final byte IFRAME_START = (byte)Integer.parseInt("10000101", 2);//Iフレーム開始
    public final byte IFRAME_CONTINUE = (byte)Integer.parseInt("00000101", 2);//Iフレーム継続
    public final byte IFRAME_END = (byte)Integer.parseInt("01000101", 2);//Iフレーム終了
    public final byte PFRAME_START = (byte)Integer.parseInt("10000001", 2);//Pフレーム開始
    public final byte PFRAME_CONTINUE = (byte)Integer.parseInt("00000001", 2);//Pフレーム継続
    public final byte PFRAME_END = (byte)Integer.parseInt("01000001", 2);//Pフレーム終了

    /**
     * These are compared with the low five bits of the first payload byte; only SPS, PPS, filler
     * and FU-A units are written out, and any other type is consumed and discarded.
     */
    public final byte NAL_TYPE_SPS = 0x07;//シーケンスパラメータセット
    public final byte NAL_TYPE_PPS = 0x08;//ピクチャパラメータセット
    public final byte NAL_TYPE_FU_A = 0x1C;//フラグメンテーションユニット(FU-A)
    public final byte NAL_TYPE_DUMMY = 0x17;//ダミーパケット(FILLERユニット)
    public final byte NAL_TYPE_MASK = 0x1F;//ペイロードデータのNALユニット抽出用マスク
    /**
     * Written as the fifth byte after the timestamp of a frame record that begins with an FU-A
     * start fragment.
     */
    public final byte FRAME_TYPE_I = 0x65;//Iフレーム
    public final byte FRAME_TYPE_P = 0x41;//Pフレーム
    /**
     * FU-A data is copied starting after these two bytes, the NAL header and the FU header;
     * payloads shorter than this are dropped.
     */
    public final int OFFSET_VIDEO_DATA = 2;//ペイロードデータからのビデオデータ(Iフレーム、Pフレーム)のオフセット
    /** 暗号化のtag長 */
    public final int CIPHER_TAG_LENGTH = 10;
    /** 正常受信しているか判定するパケット数*/
    public final int RECV_BUFFER_THRESH = 10;

    /** パケット格納用クラス */
    public static class SortRTPPacket{
        /**
         * One entry of the reordering window; the comparator reads only m_sSequenceNo, while
         * m_iTimeStamp becomes the prefix of any record this packet starts.
         */
        public byte[]                m_bRTPPacketArray; //RTPパケット
        public int                   m_iTimeStamp;      //タイムスタンプ
        /**
         * Held as a signed short, so numbers above 32767 are negative here; the comparator masks
         * them back to 0..65535.
         */
        public short                 m_sSequenceNo;     //シーケンス番号

        public SortRTPPacket(byte[] bRTPPacket, int iTimeStamp, short sSequenceNo){
            m_bRTPPacketArray = bRTPPacket;
            m_iTimeStamp = iTimeStamp;
            m_sSequenceNo = sSequenceNo;
        }
    };

    /**シーケンス番号比較*/
    public static class SequenceNoComparator implements Comparator<SortRTPPacket>,Serializable{

        /** シーケンス番号をカウントアップ判定しだす個数*/
        public final static int JUDGE_COUNTUP_SEQUENCE_NUMBER = 10;
        /**カウントアップ数*/
        public final static int COUNTUP_VALUE  = 65536;
        public boolean m_isCountUp = false;

        /**
         * Private, so only the enclosing buffer creates comparators; a new one is made for each
         * sort.
         */
        private SequenceNoComparator() {}

        /**
         * Orders packets across the 16-bit wrap, returning -1 when the first packet comes earlier
         * and 1 otherwise.
         */
        @Override
        public int compare(SortRTPPacket obj1, SortRTPPacket obj2) {

            // Sequence numbers are unsigned 16-bit values held in a short.
            int iSequenceNo1 = obj1.m_sSequenceNo & 0xFFFF;
            int iSequenceNo2 = obj2.m_sSequenceNo & 0xFFFF;

            //シーケンス番号チェック
            // Numbers more than half the range apart lie on both sides of the wrap from 65535 to 0: the smaller one
            // has counted up past it.
            if(Math.abs(iSequenceNo1 - iSequenceNo2) > COUNTUP_VALUE / 2){
                // Example: 65535 against 2 differs by 65533, more than 32768, so 2 becomes 65538
                // and 65535 sorts first; 100 against 200 differs by 100 and is compared as is.
                if(iSequenceNo1 < iSequenceNo2){
                    iSequenceNo1 += COUNTUP_VALUE;
                }
                else{
                    iSequenceNo2 += COUNTUP_VALUE;
                }
            }
            if (iSequenceNo1 < iSequenceNo2){
                return -1;
            }
            return 1;
        }

    }//SequenceNoComparator

    /** 処理中の先頭パケット */
    public SortRTPPacket m_sortRTPPacket = null;

    /**
     * <p><b>シーケンス番号でソートする受信パケットリスト</b></p>
     */
    public List<SortRTPPacket>  m_videoList         = Collections.synchronizedList(new ArrayList<SortRTPPacket>());

    /**
     * <p><b>暗号/復号をするためのクラス</b></p>
     */
    public RTPPayloadCipher m_rtpCipher            = null;

    /** ビデオバッファ */
    public byte[] m_videoBuffer = new byte[50000];
    /** ペイロードデータ */
    public byte[] m_bPayloadArray = null;
    /** NALタイプ */
    public byte   m_bNUType = 0;
    /** フラグメントタイプ */
    public byte   m_bFUHeader = 0;
    /** パディング */
    public byte   m_bPadding = 0;
    /** シーケンス番号 */
    public short m_sSequenceNo = 0;
    /** ビデオバッファ長 */
    public int    m_videoBufferLength = 0;
    /** Video用SSRC */
    public int    m_iVideoSSRC = 0;
    /** SPS,PPSが存在するか？ */
    public boolean m_isFirstSPSPPS = false;
    /**
     * コンストラクタ
     * @param rtpCipher 暗号/復号クラス
     * @param videoSSRC ビデオSSRC
     */
    public VideoRecvBufferImpl(RTPPayloadCipher rtpCipher,
                               int videoSSRC) {

        super();
        // A null cipher makes each task take the payload without decryption.
        this.m_rtpCipher = rtpCipher;
        // Used only as the SSRC input when decrypting.
        m_iVideoSSRC = videoSSRC;

    }

    /**
     * <p><b>addDataNotifyInThread</b><p>
     * データ追加通知処理(スレッド内送信用)
     *
     * @param video
     *            byte[] ビデオ
     */
    private void addDataNotifyInThread(byte[] video) {
        // Calls the base implementation directly because this class overrides addDataNotify to
        // take raw packets; going through the override would feed an assembled record back into
        // the reordering list.
        super.addDataNotify(video);
    }

    /**
     * <p><b>clearData</b></p>
     * <p>
     * データ削除
     * </p>
     */
    @Override
    public void clearData() {
        // Delegates to the base buffer only; m_videoList and any partial frame in m_videoBuffer
        // are left as they are.
        super.clearData();
    }

    /**
     * <p><b>getBufferSize</b></p>
     * <p>
     * バッファ数取得
     * </p>
     * @return バッファ数
     */
    @Override
    public int getBufferSize() {
        // Counts only what the base buffer holds, not packets still waiting in m_videoList.
        return super.getBufferSize();
    }




    /**
     * <p><b>addDataNotify</b><p>
     * データ追加通知処理
     *
     * @param bDataArray byte[] 送信データ
     *
     * @see IBuffer#addDataNotify(java.lang.Object)
     */
    @Override
    public void addDataNotify(final byte[] bDataArray) {
        // データが存在しない場合、処理なし
        if (bDataArray == null) {
            return;
        }

        // スレッド内でコピーしたデータを使用する。
        this.m_executor.submit(new Runnable() {
            // All parsing, state updates and output happen inside this task, so the fields of this
            // class are read and written only from tasks run by m_executor.
            @Override
            public void run() {

                //ソート用リストに登録
                m_videoList.add(new SortRTPPacket(bDataArray.clone(),
                                                    RTPPacketAnalyzer.getTimeStamp(bDataArray),
                                                    RTPPacketAnalyzer.getSequenceNo(bDataArray)));

                //パケットがRECV_BUFFER_THRESHの個数未満の場合は何もしない
                if(RECV_BUFFER_THRESH > m_videoList.size()){
                    // Nothing is processed until ten packets are held; after that, each new packet
                    // makes one head leave the list, so about nine stay behind to absorb
                    // reordering.
                    return;
                }

                //シーケンス番号でソート
                Collections.sort(m_videoList,new SequenceNoComparator());

                //先頭のパケットを取り出す
                m_sortRTPPacket = m_videoList.get(0);

                //前回最後のパケットと今回の先頭パケットが重複している場合
                if(m_sSequenceNo == RTPPacketAnalyzer.getSequenceNo(m_sortRTPPacket.m_bRTPPacketArray)){

                    //先頭パケットを削除して現在のパケットを維持する
                    m_videoList.remove(0);
                    // A duplicate of the last accepted number is dropped without touching the
                    // frame being assembled.
                    return;
                }
                //前回最後のパケットと今回の先頭パケットが連続していない場合
                else if((short)(m_sSequenceNo + 1) !=RTPPacketAnalyzer.getSequenceNo(m_sortRTPPacket.m_bRTPPacketArray)){

                    //前メンバ変数をクリアして次フレームを待つ
                    m_sSequenceNo =  RTPPacketAnalyzer.getSequenceNo(m_sortRTPPacket.m_bRTPPacketArray);
                    // On a gap the head's number becomes the new base, so the packet after it
                    // counts as consecutive; the head is dropped, the partial frame discarded and
                    // output waits for the next SPS. The short cast keeps 65535 followed by 0
                    // consecutive. Example: last 100, head 103 gives base 103, and 104 is accepted
                    // next. At start m_sSequenceNo is 0, so the first head takes this path unless
                    // numbered 0 or 1.
                    m_videoList.remove(0);
                    m_videoBufferLength = 0;
                    m_isFirstSPSPPS = false;
                    return;
                }
                //シーケンスの連続性が保たれていれば処理する
                else{
                    //シーケンス番号を保存しておく
                    m_sSequenceNo =  RTPPacketAnalyzer.getSequenceNo(m_sortRTPPacket.m_bRTPPacketArray);
                    //パディング情報を保存しておく
                    m_bPadding = RTPPacketAnalyzer.getPadding(m_sortRTPPacket.m_bRTPPacketArray);
                }

                //RTPパケットのペイロードデータを取り出す
                //暗号と復号ができるようにしておく

                if(null != m_rtpCipher){
                // The analyzer gets CIPHER_TAG_LENGTH, and decryption uses the packet header as
                // the IV source, the configured SSRC and the sequence number just accepted.
                m_bPayloadArray =
                        RTPPacketAnalyzer.getPayloadData(m_sortRTPPacket.m_bRTPPacketArray,
                                                          CIPHER_TAG_LENGTH );


                    // 暗号解読を実施する
                    m_rtpCipher.deCrypt(
                            m_bPayloadArray,    // 入力データ：パケットのプレーンテキスト
                            m_sortRTPPacket.m_bRTPPacketArray,     // 入力データ：パケット
                            RTPPacketAnalyzer.RTP_HEADER_LENGTH, // 入力データ：ペイロードデータへの実データのオフセット値(IVとしてヘッダーの後ろを使う）
                            m_iVideoSSRC,        // 入力データ：SSRC データ
                            m_sSequenceNo,   // 入力データ：シーケンス番号
                            RTPPayloadCipher.EnumMediaKind.RTP_CIPHER_VIDEO  // 種類：Video
                            );


                    //パディングがついていれば最後のデータを切り落とす
                    if(0 != m_bPadding){
                        //パディング長がペイロード長を超える場合は破棄する
                        if((0 == m_bPayloadArray.length)||
                           (m_bPayloadArray.length < (m_bPayloadArray[m_bPayloadArray.length - 1] & 0xFF))){
                            // RTP padding: the last payload byte counts the bytes to strip, and an
                            // empty payload or a count larger than the payload drops the packet.
                            m_videoList.remove(0);
                            return;
                        }
                        // The 0xFF mask reads counts above 127 as positive. Example: 120 bytes
                        // ending in 4 leave 116; a count equal to the length leaves an empty
                        // payload, which the length check below drops.
                        m_bPayloadArray = Arrays.copyOf(
                                m_bPayloadArray,//配列
                                m_bPayloadArray.length - //パディング分のデータ長を調整
                                (m_bPayloadArray[ m_bPayloadArray.length -1] & 0xFF));
                    }
                }
                else{
                    /* 暗号化していない場合 */
                    m_bPayloadArray =
                            RTPPacketAnalyzer.getPayloadData(
                                    m_sortRTPPacket.m_bRTPPacketArray,
                                    0);

                }

                //NALヘッダ、FUヘッダに満たないペイロードは破棄する
                if((null == m_bPayloadArray)||(m_bPayloadArray.length < OFFSET_VIDEO_DATA)){
                    // Fewer than two bytes leaves no NAL header and FU header to read.
                    m_videoList.remove(0);
                    return;
                }

                //ペイロードデータ先頭1バイト目を取り出す
                //下位5bitでNALタイプがわかる
                m_bNUType = (byte) (m_bPayloadArray[0] & NAL_TYPE_MASK);
                //ペイロードデータ先頭2バイト目を取り出す
                //FUヘッダの情報がわかる
                m_bFUHeader = m_bPayloadArray[1];

                //処理した先頭パケットを削除する
                m_videoList.remove(0);

                //SPS PPSが格納済みで無い場合はSPS PPSが来るまで待つ
                if(!m_isFirstSPSPPS){

                    // Before the first SPS, and after any reset, every other unit is dropped; it
                    // has already left the list above.
                    if(NAL_TYPE_SPS != m_bNUType){
                        return;

                    }
                    else{
                        // The SPS itself goes on and is written out below.
                        m_isFirstSPSPPS = true;
                    }
                }

                //受信データがバッファより大きい場合は最初から
                if(m_videoBuffer.length  < m_videoBufferLength + m_bPayloadArray.length + 5){
                    // Five bytes are reserved for the largest prefix, four timestamp bytes plus
                    // the frame type. Example: 49,990 bytes held and a 20-byte payload need
                    // 50,015, so the partial frame is discarded and output again waits for an SPS,
                    // though the current payload is still written if it fits alone.
                    m_videoBufferLength = 0;
                    m_isFirstSPSPPS = false;

                    //単体でバッファに収まらない場合は破棄する
                    if(m_videoBuffer.length < m_bPayloadArray.length + 5){
                        // A payload over 49,995 bytes cannot fit even in an empty buffer and is
                        // dropped.
                        return;
                    }
                }
                //I/Pフレーム開始)の場合
                if((NAL_TYPE_FU_A == m_bNUType)&&
                   ((IFRAME_START == m_bFUHeader)||
                    (PFRAME_START == m_bFUHeader))){

                    // タイムスタンプとフレーム種別の書き込み
                    m_videoBuffer[m_videoBufferLength    ] = (byte)(m_sortRTPPacket.m_iTimeStamp >> 24);// タイムスタンプの書き込み
                    // The timestamp is stored highest byte first; 0x01020304 is written as 01 02
                    // 03 04.
                    m_videoBuffer[m_videoBufferLength + 1] = (byte)(m_sortRTPPacket.m_iTimeStamp >> 16);// タイムスタンプの書き込み
                    m_videoBuffer[m_videoBufferLength + 2] = (byte)(m_sortRTPPacket.m_iTimeStamp >> 8);// タイムスタンプの書き込み
                    m_videoBuffer[m_videoBufferLength + 3] = (byte)(m_sortRTPPacket.m_iTimeStamp);// タイムスタンプの書き込み
                    if(IFRAME_START == m_bFUHeader ){
                        m_videoBuffer[m_videoBufferLength + 4] = FRAME_TYPE_I;
                    }
                    else{
                        m_videoBuffer[m_videoBufferLength + 4] = FRAME_TYPE_P;
                    }
                    // Frame records carry a five-byte prefix, so the fragment data starts after
                    // it.
                    m_videoBufferLength += 5;
                }


                //FU-Aの場合
                if(NAL_TYPE_FU_A == m_bNUType){
                    //NALユニットタイプ(fu_A)0x1c固定なので書き込み後、ペイロード部分(ビデオパケット）のみを格納
                    //頭2byteはNALユニットの種類を示すbyteなので排除
                    //ここでFU-Aを格納
                    System.arraycopy(m_bPayloadArray.clone(),
                                     OFFSET_VIDEO_DATA,
                                     m_videoBuffer,
                                     m_videoBufferLength,
                                     m_bPayloadArray.length - OFFSET_VIDEO_DATA);

                    // Middle and end fragments append here without a prefix; only an exact end
                    // header closes the frame.
                    m_videoBufferLength +=
                            (m_bPayloadArray.length - OFFSET_VIDEO_DATA);
                    //Iフレーム、Pフレームの終了の場合は送信バッファに送信

                    if((IFRAME_END == m_bFUHeader)||
                       (PFRAME_END == m_bFUHeader)){

                        //コピーしたデータを格納
                        addDataNotifyInThread(Arrays.copyOf(m_videoBuffer,
                                                            m_videoBufferLength));
                        // A copy is handed on, so m_videoBuffer can be reused for the next frame
                        // from offset zero.
                        m_videoBufferLength = 0;
                    }

                }
                //SPS、PPS、ダミーは生データのまま送信バッファに蓄積
                else if((NAL_TYPE_SPS == m_bNUType)||(NAL_TYPE_PPS == m_bNUType)||(NAL_TYPE_DUMMY ==m_bNUType)){
                    // Parameter-set and filler records get only a four-byte timestamp, with no
                    // frame type byte, and keep their NAL header byte.
                    m_videoBuffer[m_videoBufferLength    ] = (byte)(m_sortRTPPacket.m_iTimeStamp >> 24);// タイムスタンプの書き込み
                    m_videoBuffer[m_videoBufferLength + 1] = (byte)(m_sortRTPPacket.m_iTimeStamp >> 16);// タイムスタンプの書き込み
                    m_videoBuffer[m_videoBufferLength + 2] = (byte)(m_sortRTPPacket.m_iTimeStamp >> 8);// タイムスタンプの書き込み
                    m_videoBuffer[m_videoBufferLength + 3] = (byte)(m_sortRTPPacket.m_iTimeStamp);// タイムスタンプの書き込み

                    m_videoBufferLength += 4;
                    //ペイロード部分全体(ビデオパケット)をそのまま格納
                    System.arraycopy(m_bPayloadArray.clone(),
                                     0,
                                     m_videoBuffer,
                                     m_videoBufferLength,
                                     m_bPayloadArray.length);
                    m_videoBufferLength +=m_bPayloadArray.length;

                    //とりあえず最後まで送り続ける
                    {
                        //コピーしたデータを格納
                        addDataNotifyInThread(Arrays.copyOf(m_videoBuffer,
                                                            m_videoBufferLength));
                        // The record is taken from offset zero, so any FU-A bytes still pending in
                        // the buffer go out ahead of this unit in the same record.
                        m_videoBufferLength = 0;
                    }
                }
            }
        });
    }

    /**
     * <p><b>getData</b></p>
     * <p>
     * データ取得
     * </p>
     * @param unitMSec 単位(ms)
     * @return byte[] バイナリデータ
     */
    @Override
    public byte[] getData(long unitMSec) {
        // Reads from the base buffer, which receives only assembled records.
        return super.getData(unitMSec);
    }




}
