package jp.co.ixtevan.middle.audiounit;

import jp.co.ixtevan.middle.rtpunit.IRTPPacketProcessor;

/**
 * 音声通信インターフェース(コントローラー横断的利用)
 */
public interface IAudioController {

    /** 戻り値NG */
    static final int RETURN_NG = -1;

    /** 戻り値OK */
    static final int RETURN_OK = 0;

    /**
     * マイクゲイン、スピーカーゲイン種別
     * 
     */
    public enum EnumAudioParam {

        /** マイクゲイン */
        MIC_GAIN,

        /** スピーカーゲイン */
        SP_GAIN;
    };

    /** CODEC種別 */
    public enum EnumCodecType {

        /** G711_ALAW */
        G711_ALAW,

        /** G711_ULAW */
        G711_ULAW,

        /** G722 */
        G722;

    };

    /**
     * 初期化処理<br>
     * <p>[処理概要]</p>
     * パケット処理I/F、エンコードタイプを初期化する。
     * @param rtpPacketProcessor
     *            パケット処理I/F
     * @param eCodeCType
     *            エンコードタイプ
     * @return 初期化成功失敗<br>
     *         <ul><li>RETURN_OK 初期化成功</li></ul>
     *         <ul><li>RETURN_NG 初期化失敗</li></ul>
     */
    public int init(IRTPPacketProcessor rtpPacketProcessor, EnumCodecType eCodeCType);

    /**
     * 解放処理<br>
     * <p>[処理概要]</p>
     * メモリを解放する。
     */
    public void release();

    /**
     * スピーカーゲイン及び、マイクゲインの設定<br>
     * <p>[処理概要]</p>
     * マイク、スピーカーゲインを設定する。
     * @param eTarget
     *            設定種別
     * @param iGain
     *            設定値
     */
    public void setAudioParam(EnumAudioParam eTarget, int iGain);

    /********* コールフローメイン系 *********/

    /**
     * 送話開始(マイクのキャプチャー開始)<br>
     * <p>[処理概要]</p>
     * マイクのキャプチャーを開始する。
     * @return 送話開始成否<br>
     *         <ul><li>RETURN_OK 送話開始成功</li></ul>
     *         <ul><li>RETURN_NG 送話開始失敗</li></ul>
     */
    public int startMicToNet();

    /**
     * 録音開始<br>
     * <p>[処理概要]</p>
     * 録音を開始する。
     * @param strOutPath
     *            音声の録音先
     * @return 録音開始成否<br>
     *         <ul><li>RETURN_OK 録音開始成功</li></ul>
     *         <ul><li>RETURN_NG 録音開始失敗</li></ul>
     */
    public int startRecordToFile(String strOutPath);

    /**
     * 受話開始(スピーカーからの音声出力開始)<br>
     * <p>[処理概要]</p>
     * スピーカーからの音声出力を開始する。
     * @return 受話開始成否<br>
     *         <ul><li>RETURN_OK 受話開始成功</li></ul>
     *         <ul><li>RETURN_NG 受話開始失敗</li></ul>
     */
    public int startSpFromNet();

    /**
     * 送話停止(マイクのキャプチャー停止)<br>
     * <p>[処理概要]</p>
     * マイクのキャプチャーを停止する。
     */
    public void stopMicToNet();

    /**
     * 録音停止<br>
     * <p>[処理概要]</p>
     * 録音を停止する。
     */
    public void stopRecordToFile();

    /**
     * 受話停止(スピーカーからの音声出力停止)<br>
     * <p>[処理概要]</p>
     * スピーカーからの音声出力を停止する。
     */
    public void stopSpFromNet();

}
