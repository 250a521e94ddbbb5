// Stand-in for the native RTP payload cipher (libaiartpjni) behind jp.co.ixtevan.middle.rtpunit.RTPPayloadCipher: a
// Robolectric shadow of its native methods doing AES counter mode with an HMAC-SHA1 tag (javax.crypto), in the layout
// the buffers use: 12-byte RTP header, payload, 10-byte tag.
package standin;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.ixtevan.middle.rtpunit.RTPPayloadCipher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A key is the 30 bytes DTLS gives (MediaLibrary): an AES-128 key and a 14-byte salt. The counter block is the salt
 * with the SSRC (bytes 4-7) and the sequence number (bytes 12-13) XORed in; the tag is HMAC-SHA1 with the whole key over
 * the header and the encrypted payload, cut to 10 bytes. Every call gives 0, or -1 (no key, a short packet, a wrong tag:
 * the payload is then left as it came).
 */
@Implements(RTPPayloadCipher.class)
public class PayloadCipher {
    public static final int KEY_LENGTH = 30, HEADER_LENGTH = 12, TAG_LENGTH = 10;
    static final int OK = 0, NG = -1;

    byte[] decryptKey, encryptKey;

    @Implementation
    protected int nativeInitDeCrypt(byte[] key, int keyLength) {
        decryptKey = keyLength == KEY_LENGTH && key != null && key.length >= KEY_LENGTH ? key.clone() : null;
        return decryptKey == null ? NG : OK;
    }

    @Implementation
    protected int nativeInitEnCrypt(byte[] key, int keyLength) {
        encryptKey = keyLength == KEY_LENGTH && key != null && key.length >= KEY_LENGTH ? key.clone() : null;
        return encryptKey == null ? NG : OK;
    }

    /** source: the payload to decrypt in place; dest: the whole packet, its tag last (as the receive buffers pass them) */
    @Implementation
    protected int nativeAudioDeCrypt(byte[] source, int sourceLength, byte[] dest, int destLength, int headerLength,
            int ssrc, short seq) {
        return decrypt(source, sourceLength, dest, destLength, headerLength, ssrc, seq);
    }

    @Implementation
    protected int nativeVideoDeCrypt(byte[] source, int sourceLength, byte[] dest, int destLength, int headerLength,
            int ssrc, short seq) {
        return decrypt(source, sourceLength, dest, destLength, headerLength, ssrc, seq);
    }

    /** source: the whole packet with room for the tag; dest: the plain payload (as AudioSendBufferImpl passes them) */
    @Implementation
    protected int nativeAudioEnCrypt(byte[] source, int sourceLength, byte[] dest, int destLength, int headerLength,
            int ssrc, short seq) {
        if (encryptKey == null || headerLength + destLength + TAG_LENGTH > sourceLength) {
            return NG;
        }
        System.arraycopy(dest, 0, source, headerLength, destLength);
        seal(encryptKey, source, headerLength, destLength, ssrc, seq);
        return OK;
    }

    @Implementation
    protected void nativeReleaseCipher() {
        decryptKey = null;
        encryptKey = null;
    }

    int decrypt(byte[] payload, int payloadLength, byte[] packet, int packetLength, int headerLength, int ssrc,
            short seq) {
        if (decryptKey == null || packetLength < headerLength + payloadLength + TAG_LENGTH) {
            return NG;
        }
        byte[] plain = open(decryptKey, Arrays.copyOf(packet, packetLength), headerLength, ssrc, seq);
        if (plain == null || plain.length != payloadLength) {
            return NG;
        }
        System.arraycopy(plain, 0, payload, 0, payloadLength);
        return OK;
    }

    /**
     * Encrypts packet[headerLength, headerLength + payloadLength) in place and writes the tag after it (the packet has
     * room for it).
     */
    public static void seal(byte[] key, byte[] packet, int headerLength, int payloadLength, int ssrc, short seq) {
        int end = headerLength + payloadLength;
        byte[] cipherText = crypt(key, ssrc, seq, Arrays.copyOfRange(packet, headerLength, end));
        System.arraycopy(cipherText, 0, packet, headerLength, payloadLength);
        System.arraycopy(tag(key, packet, end), 0, packet, end, TAG_LENGTH);
    }

    /** The decrypted payload of a sealed packet, or null when its tag is wrong */
    public static byte[] open(byte[] key, byte[] packet, int headerLength, int ssrc, short seq) {
        int end = packet.length - TAG_LENGTH;
        if (end < headerLength
                || !MessageDigest.isEqual(tag(key, packet, end), Arrays.copyOfRange(packet, end, packet.length))) {
            return null;
        }
        return crypt(key, ssrc, seq, Arrays.copyOfRange(packet, headerLength, end));
    }

    static byte[] crypt(byte[] key, int ssrc, short seq, byte[] data) {
        byte[] counter = new byte[16];
        System.arraycopy(key, 16, counter, 0, KEY_LENGTH - 16);
        for (int i = 0; i < 4; i++) {
            counter[4 + i] ^= (byte) (ssrc >> (24 - 8 * i));
        }
        counter[12] ^= (byte) (seq >> 8);
        counter[13] ^= (byte) seq;
        try {
            Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(counter));
            return aes.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] tag(byte[] key, byte[] packet, int length) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, 0, KEY_LENGTH, "HmacSHA1"));
            mac.update(packet, 0, length);
            return Arrays.copyOf(mac.doFinal(), TAG_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
