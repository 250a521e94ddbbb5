/*
 * Java wrapper over a native library that encrypts and decrypts RTP payloads. The constructor
 * loads the library, the init methods install a key for each direction, and the per-packet calls
 * pass both arrays with their lengths to native code. A nonzero native result is reported through
 * CloudReporter instead of thrown, so callers keep running after a failure.
 */
package jp.co.ixtevan.middle.rtpunit;

import app.settings.CloudReporter;

/**
 * RTPペイロード部暗号処理
 * 初めて使われるRTPペイロードの暗号処理関数は必ずinitEnCrypt関数かinitDeCrypt関数を呼んでください
 * initEnCrypt関数は送信用、initDeCrypt関数は受信用の関数です。
 * 必要に応じてreleaseCipher()でCipherの解放を行ってください。
 */
public class RTPPayloadCipher {

    /**
     * Native calls return this on success; any other value counts as failure.
     */
    public final int RETURN_OK = 0;

    public enum EnumMediaKind {
        RTP_CIPHER_AUDIO,
        RTP_CIPHER_VIDEO
    }

    private native int nativeInitDeCrypt(byte[] key, int key_len);
    private native int nativeInitEnCrypt(byte[] key, int key_len);
    private native int nativeAudioDeCrypt(byte[] source, int source_len, byte[] dest, int dest_len, int pss, int pssec, short nSeqNo);
    private native int nativeAudioEnCrypt(byte[] source, int source_len, byte[] dest, int dest_len, int pss, int pssec, short nSeqNo);
    private native int nativeVideoDeCrypt(byte[] source, int source_len, byte[] dest, int dest_len, int pss, int pssec, short nSeqNo);
    private native void nativeReleaseCipher();

    public RTPPayloadCipher() {
        // Runs on every construction; a library already loaded by the same class loader is not
        // loaded again, so repeats are cheap.
        System.loadLibrary("aiartpjni");
    }

    public void initDeCrypt(byte[] key, int key_len){
        int res = nativeInitDeCrypt(key, key_len);
        if(res != RETURN_OK){
            Exception e = new Exception("initDeCrypt Error");
            CloudReporter.reportException(e);
        }
    }

    public void initEnCrypt(byte[] key, int key_len){
        int res = nativeInitEnCrypt(key, key_len);
        if(res != RETURN_OK){
            Exception e = new Exception("initEnCrypt Error");
            CloudReporter.reportException(e);
        }
    }

    public void deCrypt(byte[] source, byte[] dest, int headerLength, int ssrc, short nSeqNo, EnumMediaKind kind){
        // A null array returns at once with nothing reported.
        if(source == null || dest == null)
            return;

        int res;

        // Any kind other than RTP_CIPHER_AUDIO, including null, takes the video branch.
        if(EnumMediaKind.RTP_CIPHER_AUDIO == kind){
            res = nativeAudioDeCrypt(source, source.length, dest, dest.length, headerLength, ssrc, nSeqNo);
            if(res != RETURN_OK){
                Exception e = new Exception("deCrypt Audio Error");
                CloudReporter.reportException(e);
            }
        }else{
            res = nativeVideoDeCrypt(source, source.length, dest, dest.length, headerLength, ssrc, nSeqNo);
            if(res != RETURN_OK){
                Exception e = new Exception("deCrypt Video Error");
                CloudReporter.reportException(e);
            }
        }
    }

    public void enCrypt(byte[] source, byte[] dest, int headerLength, int ssrc, short nSeqNo){
        if(source == null || dest == null)
            return;

        // Only an audio encrypt exists, so encryption takes no media kind.
        int res = nativeAudioEnCrypt(source, source.length, dest, dest.length, headerLength, ssrc, nSeqNo);
        if(res != RETURN_OK){
            Exception e = new Exception("enCrypt Error");
            CloudReporter.reportException(e);
        }
    }

    public void releaseCipher(){
        nativeReleaseCipher();
    }
}
