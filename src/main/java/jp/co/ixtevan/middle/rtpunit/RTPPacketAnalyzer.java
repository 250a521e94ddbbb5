/*
 * Static readers that pull fields out of the fixed 12-byte RTP header in big-endian order; the
 * scalar getters return RETURN_NG for a null array or one shorter than the header, and the payload
 * copier returns null instead.
 */
package jp.co.ixtevan.middle.rtpunit;

/*
 メモ：RTPパケットの各フィールドの値はビッグエンディアンとして解析すること
      RTPヘッダは12バイト
*/

public class RTPPacketAnalyzer {

    /**
     * Error result, narrowed to byte or short by the getters that return those types, so it still
     * reads as -1 there.
     */
    public final static int RETURN_NG = -1;
    public final static int RTP_HEADER_LENGTH = 12;

    public static byte getMarker(byte[] nRTPPacket) {
        if (nRTPPacket == null) {
            return RETURN_NG;
        }
        if (RTP_HEADER_LENGTH > nRTPPacket.length) {
            return RETURN_NG;
        }
        // The top bit of byte 1: 1 when the marker is set, 0 when not.
        byte bResult = (byte)((nRTPPacket[1] >> 7) & 0x01);
        return bResult;
    }

    public static byte getPadding(byte[] nRTPPacket) {
        if (nRTPPacket == null) {
            return RETURN_NG;
        }
        if (RTP_HEADER_LENGTH > nRTPPacket.length) {
            return RETURN_NG;
        }
        // Yields 0x20, not 1, when the padding bit is set, and 0 when it is clear.
        byte nResult = (byte)(nRTPPacket[0] & 0x20);
        return nResult;
    }

    // ペイロードだけ取得
    public static byte[] getPayloadData(byte[] nRTPPacket, int nPaddingLen) {
        if (nRTPPacket == null) {
            return null;
        }

        if (RTP_HEADER_LENGTH + nPaddingLen > nRTPPacket.length) {
            return null;
        }
        // The payload is taken to start right after the fixed header; for a 172-byte packet with
        // no padding this copies 160 bytes.
        int nMsgLen = nRTPPacket.length - RTP_HEADER_LENGTH - nPaddingLen;
        byte[] nMsgData = new byte[nMsgLen];
        System.arraycopy(nRTPPacket, RTP_HEADER_LENGTH, nMsgData, 0, nMsgLen);

        return nMsgData.clone();
    }

    public static byte getPayloadType(byte[] nRTPPacket) {
        if (nRTPPacket == null) {
            return RETURN_NG;
        }
        if (RTP_HEADER_LENGTH > nRTPPacket.length) {
            return RETURN_NG;
        }
        byte bResult = (byte)(nRTPPacket[1] & 0x7F);
        return bResult;
    }

    public static short getSequenceNo(byte[] nRTPPacket) {

        if (nRTPPacket == null) {
            return (short) RETURN_NG;
        }

        if (RTP_HEADER_LENGTH > nRTPPacket.length) {
            return (short) RETURN_NG;
        }

        // Masking after the shift drops sign extension: byte 0x80 is -128, shifts to 0xFFFF8000,
        // and the mask keeps 0x8000.
        int nResult1 = nRTPPacket[2] << 8 & 0x0000FF00;
        int nResult2 = nRTPPacket[3] & 0x000000FF;
        // Values above 0x7FFF come out negative, e.g. bytes 0x80 0x01 give -32767.
        short nResult = (short) (nResult1 | nResult2);

        return nResult;
    }

    public static int getTimeStamp(byte[] nRTPPacket) {
        if (nRTPPacket == null) {
            return RETURN_NG;
        }
        if (RTP_HEADER_LENGTH > nRTPPacket.length) {
            return RETURN_NG;
        }
        // Each byte is shifted into place and masked, so bytes 0x00 0x01 0xE2 0x40 assemble to
        // 123456.
        int nResult1 = nRTPPacket[4] << 24 & 0xFF000000;
        int nResult2 = nRTPPacket[5] << 16 & 0x00FF0000;
        int nResult3 = nRTPPacket[6] << 8 & 	0x0000FF00;
        int nResult4 = nRTPPacket[7] & 		0x000000FF;
        int nResult = nResult1 | nResult2 | nResult3 | nResult4;
        return nResult;
    }
}
