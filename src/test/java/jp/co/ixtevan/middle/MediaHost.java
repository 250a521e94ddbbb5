package jp.co.ixtevan.middle;

import android.media.AudioTrack;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The phone's media hardware under Robolectric: a speaker that takes 16-bit PCM (Robolectric's AudioTrack drops it), an
 * H.264 decoder that counts the units it is given, and the surface of a shown SurfaceView (Robolectric never creates
 * one). On for every test (robolectric.properties); install() before a test's media starts.
 */
@Implements(AudioTrack.class)
public class MediaHost extends ShadowAudioTrack {
    public static final AtomicInteger samplesPlayed = new AtomicInteger(), framesDecoded = new AtomicInteger(),
            unitsDecoded = new AtomicInteger();

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        samplesPlayed.addAndGet(size);
        return size;
    }

    /** A "video/avc" decoder counting NAL units (start code first) and of them I/P frames; the counters from 0 */
    public static void install() {
        samplesPlayed.set(0);
        framesDecoded.set(0);
        unitsDecoded.set(0);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(50000, 50000, (in, out) -> {
            ByteBuffer unit = in.duplicate();
            unitsDecoded.incrementAndGet();
            if (unit.remaining() > 4 && unit.getInt() == 1 && (unit.get() & 0x1F) <= 5) {
                framesDecoded.incrementAndGet();
            }
            out.put(in);
        }));
    }

    /** The surface of a view that has become visible exists: its callbacks hear surfaceCreated */
    public static void showSurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : org.robolectric.Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
