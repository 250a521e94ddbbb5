package jp.co.ixtevan.aiacclibdef;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import host.PhoneRunner;

/** The relay's parameters as they come back from a Parcel (an intent extra, saved state) and as they are copied. */
@RunWith(PhoneRunner.class)
public class PrmParcelTest {

    /** Menu status: the app-status reply with the server settings and the system version, as the relay sends it */
    @Test
    public void appStatusReplyKeepsServerSettingsAndVersion() {
        AiaccLibAplStatusPrm reply = new AiaccLibAplStatusPrm();
        reply.setnRsltCd(200);
        reply.setkSysVer("01:00");
        reply.setkSrvURL("localhost:8443");
        reply.setkSrvInfo_URL("localhost:8883");
        reply.setkSrvInfo_Cert("certificate");
        reply.setkSrvInfo_Key("key");

        AiaccLibAplStatusPrm read = parcelled(reply, AiaccLibAplStatusPrm.CREATOR);
        assertEquals(200, read.getnRsltCd());
        assertEquals("01:00", read.getkSysVer());
        assertEquals("localhost:8443", read.getkSrvURL());
        // The three kSrvInfo_ setters fill the nested kSrvInfo object, and that object has to
        // survive the parcel.
        assertEquals("localhost:8883", read.getkSrvInfo().getkServerUrl());
        assertEquals("certificate", read.getkSrvInfo().getkClientCert());
        assertEquals("key", read.getkSrvInfo().getkPrivateKey());
    }

    /** Calls: media parameters with three sound codecs and no video payload types */
    @Test
    public void mediaArraysComeBackAtTheirLength() {
        AiaccLibMediaPrm media = new AiaccLibMediaPrm();
        media.setAnSoundCodec(new int[] {1, 0, 2});
        media.setAnVideoPayloadType(null);
        media.addkCandiDate("candidate:1 1 udp 2130706431 127.0.0.1 40000 typ host");

        AiaccLibMediaPrm read = parcelled(media, AiaccLibMediaPrm.CREATOR);
        assertArrayEquals(new int[] {1, 0, 2}, read.getAnSoundCodec());
        // Never set, yet read back as two zeros: the unset video codec array keeps a length of two
        // across the parcel.
        assertArrayEquals(new int[] {0, 0}, read.getAnVideoCodec());
        // A null array must stay null rather than come back empty.
        assertNull(read.getAnVideoPayloadType());
        assertEquals(media.getkCandiDate(), read.getkCandiDate());
    }

    /** Calls: the reserve prm's copy of a reply's media takes candidates of its own */
    @Test
    public void mediaCopyHasItsOwnCandidates() {
        AiaccLibMediaPrm reply = new AiaccLibMediaPrm();
        reply.addkCandiDate("candidate:1 1 udp 2130706431 127.0.0.1 40000 typ host");

        AiaccLibMediaPrm copy = new AiaccLibMediaPrm(reply);
        copy.addkCandiDate("candidate:2 1 udp 2130706431 127.0.0.1 40002 typ host");
        // The copy constructor must not share the candidate list, so neither an add nor a clear on
        // the copy reaches the reply.
        assertEquals(Arrays.asList("candidate:1 1 udp 2130706431 127.0.0.1 40000 typ host"), reply.getkCandiDate());
        copy.clearCandiDate();
        assertEquals(1, reply.getkCandiDate().size());
    }

    /** Subscription: the terminal's user name */
    @Test
    public void subscriptionTermKeepsUserName() {
        AiaccLibSubscriptionTermPrm term = new AiaccLibSubscriptionTermPrm();
        term.setkEmail("user@example.com");
        term.setkUserName("Hall");

        AiaccLibSubscriptionTermPrm read = parcelled(term, AiaccLibSubscriptionTermPrm.CREATOR);
        assertEquals("Hall", read.getkUserName());
        assertEquals("user@example.com", read.getkEmail());
    }

    static <T extends Parcelable> T parcelled(T prm, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            prm.writeToParcel(parcel, 0);
            // Rewind before reading, or the creator starts at the end of what was just written.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // In finally, so the parcel goes back to the pool even when reading throws.
            parcel.recycle();
        }
    }
}
