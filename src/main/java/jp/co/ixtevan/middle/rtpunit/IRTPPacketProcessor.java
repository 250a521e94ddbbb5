/*
 * Declares how a caller sets up the receive and send paths, routes incoming RTP packets into
 * per-media buffers, fetches those buffers by kind, and tears everything down.
 */
package jp.co.ixtevan.middle.rtpunit;

import jp.co.ixtevan.middle.bufferunit.IBuffer;

/**
 * RTPパケット処理インタフェース
 */
public interface IRTPPacketProcessor {

	public void initRecvRTP(int iAudioPayloadType, int iFecPayloadType, int iVideoPayloadType, byte[] keyBytes, int iAudioSSRC, int iVideoSSRC);

    public void initSendRTP(int iAudioPayloadType, int iFecPayloadType, byte[] keyBytes, int iAudioSSRC);

	/**
	 * Returns VALID_PACKET only when the packet was handed to a buffer.
	 */
	public EnumPacketKind processRTPPacket(byte[] pkt);

	public IBuffer registerBuffer(EnumBufferKind eBufKind);

    public void release();

	public enum EnumBufferKind {
		RTP_AUDIO_SEND_BUFFER,
		RTP_AUDIO_RECV_BUFFER,
		RTP_VIDEO_RECV_BUFFER

	};

	/**
	 * RTPパケットの種類
	 */
	public enum EnumPacketKind{
		VALID_PACKET,
		INVALID_PACKET
	}

}
