package jp.co.ixtevan.aiacclibjni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;
import app.util.MqttMessages.MqttReasonCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPartPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibjni.RelayManager.MsgDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import host.PhoneRunner;
import standin.CloudRelay;
import standin.MediaLibrary;

/** The relay engine's rules with the relay and media library stand-ins answering from stubs/standin/relay.properties. */
@RunWith(PhoneRunner.class)
public class RelayQueueTest {
    /**
     * Copies of what the engine sends to the caller's handler, and of what reaches the receive and
     * failure handlers set in setUp.
     */
    final List<Message> sent = new ArrayList<>(), received = new ArrayList<>(), failed = new ArrayList<>();
    CallManager callManager;

    @Before
    public void setUp() {
        System.setProperty("relay.input", "stubs/standin/relay.properties");
        CloudRelay.calls.clear();
        // Nulling the singleton makes getInstance build a new CallManager, so handlers and
        // receivers from an earlier test cannot answer in this one.
        CallManager.ourInstance = null;
        callManager = CallManager.getInstance();
        // as MyApplication does once registration is done
        callManager.initBroadcastReceiver();
        callManager.setReceiveHandler(recorder(received));
        callManager.setFailureHandler(recorder(failed));
    }

    @After
    public void tearDown() {
        // Both receivers go, so only the next test's new instance listens to the relay broadcasts.
        callManager.relayReceiver.unregister();
        LocalBroadcastManager.getInstance(callManager.mContext).unregisterReceiver(callManager.relayQueue.receiver);
        System.clearProperty("relay.input");
    }

    /** Play a recording: relay start, ICE/DTLS, 23041, the door station's leg with its own ICE/DTLS, ready. */
    @Test
    public void playbackChainRunsToItsEnd() throws Exception {
        // Recording 2 is requested with sent as the caller's handler; the wait runs until both
        // 24001 and 31012 have been recorded, which every assertion below needs.
        callManager.recordingDataRequest(2, recorder(sent));
        await(() -> find(sent, 24001) != null && find(sent, 31012) != null);

        // endpoint gives the newest leg answered with that reply id: relay for 31001, door for
        // 31011.
        MediaLibrary.Endpoint relay = endpoint(31001), door = endpoint(31011);
        Map<?, ?> sendStart = (Map<?, ?>) find(sent, 31001).obj;
        assertArrayEquals(relay.serverKey, (byte[]) sendStart.get(MsgDef.ENC_KEY_BIN));
        assertEquals(relay.audioSsrc, sendStart.get(MsgDef.SEND_AUDIO_SSRC));
        assertEquals(relay.appSocket, sendStart.get(MsgDef.SOCK_FD));
        Map<?, ?> receiveStart = (Map<?, ?>) find(sent, 31012).obj;
        assertArrayEquals(door.clientKey, (byte[]) receiveStart.get(MsgDef.DEC_KEY_BIN));
        assertEquals(0, receiveStart.get(MsgDef.AUDIO_PAYLOAD_TYPE));
        assertEquals(96, receiveStart.get(MsgDef.VIDEO_PAYLOAD_TYPE));
        assertEquals(door.audioSsrc, receiveStart.get(MsgDef.RECV_AUDIO_SSRC));
        assertEquals(door.appSocket, receiveStart.get(MsgDef.SOCK_FD));
        // the relay's call id carried into the signalling, the recording asked for, the intercom as the peer
        AiaccLibSignalingPrm viewing = (AiaccLibSignalingPrm) CloudRelay.last.get("wrap_viewing_rec_dt_req")[0];
        assertEquals(2, viewing.getnMediaIdx());
        assertTrue(CloudRelay.calls.contains("wrap_viewing_rec_dt_req " + relay.callId));
        assertEquals("unit-0001", callManager.getCorCliId());
        assertNotNull(find(received, 190003));
        assertTrue(failed.isEmpty());
    }

    /** A reply with a failing code goes to the failure handler and ends the chain. */
    @Test
    public void failingReplyStopsTheChain() throws Exception {
        // With index 9 the reply to 24041 carries 404, and the chain must stop there.
        callManager.recordingDataRequest(9, recorder(sent));
        await(() -> !failed.isEmpty());
        // The sleep and extra idle leave time for any further step to post before checking that
        // only one failure came and that neither 24001 nor wrap_add_rcv_user_req followed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        Map<?, ?> failure = (Map<?, ?>) failed.get(0).obj;
        assertEquals(24041, failed.get(0).what);
        assertEquals(404, failure.get(MsgDef.ERROR_CD));
        assertEquals(MqttReasonCode.REPLY, failure.get(MsgDef.REASON));
        assertEquals(1, failed.size());
        assertNotNull(find(sent, 31001));
        assertNull(find(sent, 24001));
        assertFalse(CloudRelay.calls.toString().contains("wrap_add_rcv_user_req"));
    }

    /** No reply in 13 s: TIME_OUT with code 50 for the awaited reply. */
    @Test
    public void missingReplyTimesOut() throws Exception {
        // A copy of the sample input with intercom.online false, so the unlock gets no reply and
        // the timeout path runs.
        System.setProperty("relay.input", input("intercom.online", "false"));
        callManager.unlockRequest(recorder(sent));
        await(() -> CloudRelay.calls.contains("wrap_unlock_req"));
        // 12 s of looper time is still under the 13 s limit, so no failure yet; the next 2 s bring
        // the total to 14 s, past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(failed.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> !failed.isEmpty());
        assertEquals(27021, failed.get(0).what);
        assertEquals(MqttReasonCode.TIME_OUT, ((Map<?, ?>) failed.get(0).obj).get(MsgDef.REASON));
        assertEquals(50, ((Map<?, ?>) failed.get(0).obj).get(MsgDef.ERROR_CD));
    }

    /** Unlock on its lane is answered while the playback chain on another lane is still under way. */
    @Test
    public void twoLanesRunSideBySide() throws Exception {
        // Both requests go out back to back; the unlock reply 27021 must reach the receive handler
        // before 24041 from the playback chain.
        callManager.recordingDataRequest(1, recorder(sent));
        callManager.unlockRequest(recorder(sent));
        await(() -> find(sent, 24001) != null && find(sent, 31012) != null);

        Message unlock = find(received, 27021);
        assertNotNull(unlock);
        assertTrue(received.indexOf(unlock) < received.indexOf(find(received, 24041)));
        AiaccLibMainUnitCtrlPrm result = (AiaccLibMainUnitCtrlPrm) ((Map<?, ?>) unlock.obj)
                .get(AiaccLibMainUnitCtrlPrm.class.getSimpleName());
        assertEquals(0, result.getnRsltCd());
        assertTrue(failed.isEmpty());
    }

    /** App status, room data and a part of the recording list, each answered from the input. */
    @Test
    public void statusRoomAndListAnswersReachTheirHandlers() throws Exception {
        // Results by callback code, filled in by the RoomDataManager callback.
        Map<Integer, Integer> results = new HashMap<>();
        RoomDataManager rooms = new RoomDataManager();
        rooms.setCallback((code, result) -> results.put(code, result));
        rooms.requestAplStatus();
        await(() -> results.containsKey(80002));
        // The room data request starts only once 80002 has been answered.
        rooms.requestRoomData();
        List<Message> lists = new ArrayList<>();
        // The list part is reported to the static video list handler, not to the callback.
        InfoManager.setVideoListActivityHandler(recorder(lists));
        InfoManager.getInstance().get_recording_list_part_req(2);
        await(() -> results.containsKey(80001) && !lists.isEmpty());

        assertEquals(200, (int) results.get(80002));
        // The status answer also stores the system version and server address in the app prefs.
        assertEquals("01:00", AppPrefs.instance.getPref("system_version", ""));
        assertEquals("localhost:8883", AppPrefs.instance.getPref("server_url", ""));
        assertEquals(200, (int) results.get(80001));
        Map<?, ?> entrance = (Map<?, ?>) rooms.getTermData(1);
        assertEquals(5, entrance.get(RoomDataManager.DtDef.TERM_KIND));
        assertEquals(1, entrance.get(RoomDataManager.DtDef.CMR_STS));
        assertEquals(0, rooms.getTermData(2).get(RoomDataManager.DtDef.CMR_STS));
        assertEquals(27063, lists.get(0).what);
        AiaccLibRecListPartPrm part = (AiaccLibRecListPartPrm) lists.get(0).obj;
        assertEquals(3, part.getusAllDataNum());
        assertEquals(2, part.getkRecLst().size());
        assertEquals(2, part.getkRecLst().get(0).getnIdx());
        assertEquals("2024/04/30 18:02", part.getkRecLst().get(0).getkAddDate());
    }

    /**
     * Each message is copied with Message.obtain because the looper recycles the original once
     * handleMessage returns.
     */
    static Handler recorder(List<Message> into) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                into.add(Message.obtain(msg));
            }
        };
    }

    static Message find(List<Message> messages, int what) {
        // Iterates over a snapshot of the list and returns the first message with that what, or
        // null when none matches.
        for (Message m : new ArrayList<>(messages)) {
            if (m.what == what) return m;
        }
        return null;
    }

    static MediaLibrary.Endpoint endpoint(int replyId) {
        MediaLibrary.Endpoint found = null;
        for (MediaLibrary.Endpoint e : MediaLibrary.endpoints) {
            // No early return: the last match wins, so a later leg with the same reply id replaces
            // an earlier one; null when none.
            if (e.replyId == replyId) found = e;
        }
        return found;
    }

    /** Runs the main looper until the condition holds (the replies come on the relay's thread in real time). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idle plus 10 ms, about 5 s, after which the assertion fails with "in
        // time" if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("in time", condition.getAsBoolean());
    }

    /** The sample input with one entry changed */
    static String input(String key, String value) throws Exception {
        // Loads the sample input, changes one key and writes the result to a temporary file
        // deleted at JVM exit; the caller puts the returned path in relay.input.
        Properties input = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/standin/relay.properties")) {
            input.load(in);
        }
        input.setProperty(key, value);
        File file = File.createTempFile("relay", ".properties");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            input.store(out, null);
        }
        return file.getPath();
    }
}
