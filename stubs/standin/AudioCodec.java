// Stand-in for the native audio codec library behind jp.co.ixtevan.middle.audiounit.AudioControllerImpl: a Robolectric
// shadow of its native methods doing G.711 (ITU-T G.711 u-law and A-law) between 16-bit PCM and 8-bit samples.
package standin;

import jp.co.ixtevan.middle.audiounit.AudioControllerImpl;
import jp.co.ixtevan.middle.audiounit.IAudioController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * nativeInitAudio takes IAudioController.EnumCodecType's ordinal (A-law, u-law; G.722 is not served and coded as u-law);
 * the gains (EnumAudioParam, dB) scale the PCM before encoding (mic) and after decoding (speaker).
 */
@Implements(AudioControllerImpl.class)
public class AudioCodec {
    boolean aLaw;
    double micGain = 1, speakerGain = 1;

    @Implementation
    protected void nativeInitAudio(int codecType, int size, String extension) {
        aLaw = codecType == IAudioController.EnumCodecType.G711_ALAW.ordinal();
    }

    @Implementation
    protected void nativeReleaseAudio() {
    }

    @Implementation
    protected void nativeSetAudioParam(int type, int gainDb) {
        double gain = Math.pow(10, gainDb / 20.0);
        if (type == IAudioController.EnumAudioParam.MIC_GAIN.ordinal()) {
            micGain = gain;
        } else {
            speakerGain = gain;
        }
    }

    /** The speaker side: G.711 bytes to PCM */
    @Implementation
    protected short[] nativeWriteSpData(byte[] encoded, int size) {
        short[] pcm = decode(encoded, size, aLaw);
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = clip(pcm[i] * speakerGain);
        }
        return pcm;
    }

    /** The mic side: PCM to G.711 bytes */
    @Implementation
    protected byte[] nativeReadMicData(short[] pcm, int size) {
        short[] scaled = new short[size];
        for (int i = 0; i < size; i++) {
            scaled[i] = clip(pcm[i] * micGain);
        }
        return encode(scaled, size, aLaw);
    }

    static short clip(double sample) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sample)));
    }

    public static byte[] encode(short[] pcm, int size, boolean aLaw) {
        byte[] out = new byte[size];
        for (int i = 0; i < size; i++) {
            out[i] = aLaw ? aLaw(pcm[i]) : uLaw(pcm[i]);
        }
        return out;
    }

    public static short[] decode(byte[] encoded, int size, boolean aLaw) {
        short[] out = new short[size];
        for (int i = 0; i < size; i++) {
            out[i] = aLaw ? fromALaw(encoded[i]) : fromULaw(encoded[i]);
        }
        return out;
    }

    /** The segment (exponent) of a magnitude: the position of its highest bit above bit 7, 0..7 */
    static int segment(int magnitude) {
        int segment = 0;
        for (int m = magnitude >> 8; m > 0 && segment < 7; m >>= 1) {
            segment++;
        }
        return segment;
    }

    static byte uLaw(short sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs((int) sample), 32635) + 0x84;
        int segment = segment(magnitude);
        return (byte) ~(sign | segment << 4 | (magnitude >> (segment + 3)) & 0x0F);
    }

    static short fromULaw(byte code) {
        int u = ~code & 0xFF;
        int segment = (u >> 4) & 0x07;
        int magnitude = ((((u & 0x0F) << 3) + 0x84) << segment) - 0x84;
        return (short) ((u & 0x80) != 0 ? -magnitude : magnitude);
    }

    static byte aLaw(short sample) {
        int sign = sample >= 0 ? 0x80 : 0;
        int magnitude = Math.min(sample >= 0 ? sample : -(int) sample - 1, 32767) >> 3;
        int segment = 0;
        for (int m = magnitude >> 5; m > 0; m >>= 1) {
            segment++;
        }
        int mantissa = segment == 0 ? magnitude >> 1 : magnitude >> segment;
        return (byte) ((sign | segment << 4 | mantissa & 0x0F) ^ 0x55);
    }

    static short fromALaw(byte code) {
        int a = (code ^ 0x55) & 0xFF;
        int segment = (a >> 4) & 0x07;
        int magnitude = ((a & 0x0F) << 4) + 8;
        if (segment > 0) {
            magnitude = (magnitude + 0x100) << (segment - 1);
        }
        return (short) ((a & 0x80) != 0 ? magnitude : -magnitude);
    }
}
