package jp.co.ixtevan.middle;

import android.app.Application;
import android.media.AudioTrack;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.util.RingtoneIds;

/**
 * The phone's media hardware under Robolectric: a speaker that takes 16-bit PCM (Robolectric's AudioTrack drops it), an
 * H.264 decoder that counts the units it is given, a microphone, a player that knows the app's tones, and the surface
 * of a shown SurfaceView (Robolectric never creates one). On for every run and test (robolectric.properties, and
 * install() by the host's runner before each).
 */
@Implements(AudioTrack.class)
public class MediaHost extends ShadowAudioTrack {
    /**
     * Atomic: audio and codec threads add while the test thread reads. install() zeroes them.
     */
    public static final AtomicInteger samplesPlayed = new AtomicInteger(), framesDecoded = new AtomicInteger(),
            unitsDecoded = new AtomicInteger();

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        // Counts shorts, not bytes; returning size reports all of them written.
        samplesPlayed.addAndGet(size);
        return size;
    }

    /**
     * A "video/avc" decoder counting NAL units (start code first) and of them I/P frames, the counters from 0; a
     * microphone hearing a 1 kHz tone at 8 kHz; the app's raw tones, by name and by id.
     */
    public static void install() {
        samplesPlayed.set(0);
        framesDecoded.set(0);
        unitsDecoded.set(0);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(50000, 50000, (in, out) -> {
            // A duplicate, so reading the header leaves in's position for out.put(in) to copy the
            // whole unit.
            ByteBuffer unit = in.duplicate();
            unitsDecoded.incrementAndGet();
            // Only a 4-byte start code matches; the next byte's low five bits are the NAL type:
            // 0x65 gives 5 and counts, 0x67 gives 7 and does not.
            if (unit.remaining() > 4 && unit.getInt() == 1 && (unit.get() & 0x1F) <= 5) {
                framesDecoded.incrementAndGet();
            }
            out.put(in);
        }));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Eight samples a cycle at 8000 a second is 1 kHz; the phase restarts at each
                // read.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(i * Math.PI / 4));
                // Eight samples a millisecond: a blocking read of 160 takes 20 ms.
                try { if (blocking) Thread.sleep(size / 8); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        String at = "android.resource://" + app.getPackageName() + "/";
        // ten minutes each: Robolectric's player does not get past the end of a looping (ringing) tone
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
        for (int tone : RingtoneIds.getRawResources()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(at + "raw/" + app.getResources().getResourceEntryName(tone)), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(at + tone), info);
        }
    }

    /** The surface of a view that has become visible exists: its callbacks hear surfaceCreated */
    public static void showSurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        // Only callbacks already added hear it.
        for (SurfaceHolder.Callback callback : org.robolectric.Shadows.shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }
}
