package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.dialog.ErrorDialog;
import app.prefs.AppPrefs;
import app.push.PushController;
import host.Phone;
import host.PhoneRunner;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibjni.AiacclibModule;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.middle.MediaHost;
import jp.co.ixtevan.middle.audiounit.AudioControllerImpl;
import jp.co.ixtevan.middle.audiounit.AudioSessionUtil;
import jp.co.ixtevan.middle.audiounit.IAudioController;
import jp.co.ixtevan.middle.videounit.VideoModule;
import standin.CloudRelay;
import standin.MediaLibrary;

/** The call screen's jobs against the relay and door-station stand-ins (stubs/standin/relay.properties). */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallTest {
    final Phone phone = new Phone();
    Application app;
    AudioManager audio;
    /**
     * Set by ring and monitor; leg matches endpoints against it.
     */
    String callId;
    MenuActivity menu;
    /**
     * The last call screen seen on top, kept so checks still work after it has finished and left
     * the top.
     */
    CallActivity call;

    @Before
    public void registered() throws Exception {
        // No extra lines: the sample input as it is.
        relay("");
        PushController.instance = null; // a fresh process
        CallManager.ourInstance = null;
        ErrorDialog.instance = null;
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        Phone.registered("phone-0001", "Phone");
        CallManager.getInstance().initBroadcastReceiver(); // as MyApplication does once set up
        menu = (MenuActivity) phone.show(new Intent(app, MenuActivity.class).putExtra("RequestRoomData", false));
        phone.settle();
        phone.tap("Cancel"); // the overlay prompt
    }

    @After
    public void hangUpAll() throws Exception {
        if (phone.top instanceof CallActivity) { // the call left open goes
            call().releaseCall();
            call().finish();
            phone.follow();
        }
        AiacclibModule.getInstance().reset_status(); // the relay ends what is left
        VideoModule.getInstance().videoModuleStop(true);
        System.clearProperty("relay.input");
    }

    /** The relay's input: the sample with these lines added */
    static void relay(String lines) throws Exception {
        // Each call starts again from the sample and writes a new temporary file, so lines from an
        // earlier call do not carry over.
        File file = File.createTempFile("relay", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/standin/relay.properties"))) + "\n" + lines).getBytes());
        System.setProperty("relay.input", file.getPath());
    }

    /** Runs the phone until done, keeping the newest call screen */
    void await(BooleanSupplier done) throws Exception {
        // call() runs on every poll, so the call field follows a new call screen as soon as it is
        // on top, even when done does not look at it.
        phone.await(() -> {
            call();
            return done.getAsBoolean();
        });
    }

    /** Simulated time passes in 5 s steps, the door station's packets arriving in between. */
    void pass(int seconds) throws Exception {
        for (int s = 0; s < seconds; s += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Math.min(5, seconds - s)));
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The newest call screen */
    CallActivity call() {
        // Only updates while a call screen is on top; otherwise returns the previous one, which
        // ended() relies on once the screen is destroyed.
        if (phone.top instanceof CallActivity) call = (CallActivity) phone.top;
        return call;
    }

    boolean ended() {
        // Ended means the screen is destroyed with its status left at DISCONNECT.
        return call().isDestroyed() && call().status == CallActivity.CallStatus.DISCONNECT;
    }

    /** How many shown views (dialogs and screen) have the text */
    int shows(int text) {
        // Sums over every window root, so the screen and a dialog showing the same text count 2.
        return phone.roots().stream().mapToInt(root -> shows(root, app.getString(text))).sum();
    }

    static int shows(View v, String s) {
        // Counts a shown TextView whose text equals s exactly, then adds the counts of a group's
        // children.
        int n = v instanceof TextView && v.isShown() && s.contentEquals(((TextView) v).getText()) ? 1 : 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += shows(((ViewGroup) v).getChildAt(i), s);
        return n;
    }

    /** The newest of the call's legs the relay answered with replyId (31011: the door station sends on it) */
    MediaLibrary.Endpoint leg(int replyId) {
        MediaLibrary.Endpoint found = null;
        // Matches callId as well as the reply id, so legs left from an earlier call in the same
        // test are skipped; ring or monitor must have set callId first.
        for (MediaLibrary.Endpoint e : MediaLibrary.endpoints) if (e.replyId == replyId && e.callId.equals(callId)) found = e;
        return found;
    }

    int drawable(View button) {
        // The resource id the button's image was made from.
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /** The visitor at terminal 1 calls: the phone rings with the door station's picture and the answer button. */
    void ring() throws Exception {
        // The screen and frame count before the touch let the wait require a new call screen and
        // newly decoded frames.
        Activity before = phone.top;
        int frames = MediaHost.framesDecoded.get();
        pass(1); // a while after the last call
        phone.touch("ring:1");
        await(() -> phone.top != before && call().callButton.getVisibility() == View.VISIBLE
                && MediaHost.framesDecoded.get() > frames);
        // Read after the wait, when the call manager holds the new call's id.
        callId = CallManager.getInstance().mCallId;
    }

    void answer() throws Exception {
        call().callButton.performClick();
        // Waits until the door station's 31021 leg counts more than ten authentic packets from the
        // phone.
        await(() -> call().status == CallActivity.CallStatus.CALLING && leg(31021).receivedAuthentic.get() > 10);
    }

    void monitor() throws Exception {
        menu.findViewById(R.id.monitorButton).performClick();
        // callId is assigned inside the condition, so it holds this monitor call's id once its
        // 31011 leg exists.
        await(() -> phone.top != menu && call().status == CallActivity.CallStatus.MONITOR
                && (callId = CallManager.getInstance().mCallId) != null && leg(31011) != null);
    }

    @Test
    public void monitorShowsTheDoorStationAndTalksOrGivesTheInUseDialog() throws Exception {
        monitor();
        // More than 8000 samples played and at least one decoded frame means audio and video both
        // reach the phone.
        await(() -> call().blackView.getVisibility() == View.GONE && MediaHost.samplesPlayed.get() > 8000
                && MediaHost.framesDecoded.get() > 0);
        assertNull(call().getSupportFragmentManager().findFragmentByTag("SPINNER"));
        assertEquals(View.INVISIBLE, call().micmuteButton.getVisibility());
        phone.screen();
        System.out.println("monitor: door sent " + leg(31011).videoSent + " video, " + leg(31011).audioSent + " audio; decoded "
                + MediaHost.framesDecoded + " frames, played " + MediaHost.samplesPlayed + " samples");
        call().callButton.performClick();
        // Talking from monitor sends the mic on the 31001 leg, whose received payload type must
        // match the door station's audio one.
        await(() -> call().status == CallActivity.CallStatus.CALLING && leg(31001).receivedAuthentic.get() > 10);
        assertEquals(leg(31011).audioPt, leg(31001).receivedPt);
        call().finishButton.performClick();
        // 6 s of looper time run before the wait for the screen to end.
        pass(6);
        await(this::ended);

        relay("terminal.1=5,0,1,Entrance\n"); // no door station with a camera
        menu.findViewById(R.id.monitorButton).performClick();
        await(() -> shows(R.string.title_in_use) == 1);
        phone.settle();
        phone.tap("OK");
        await(this::ended);
    }

    @Test
    public void incomingCallRingsWithTheChosenToneAndVideo() throws Exception {
        // Tone 1 must play raw/delivery on the ring stream, with vibration on.
        AppPrefs.instance.setPref("intercom_sound", 1);
        ring();
        assertEquals(CallActivity.CallStatus.INCOMING, call().status);
        ShadowMediaPlayer tone = shadowOf(AudioSessionUtil.getInstance().m_mediaPlayer);
        assertTrue(AudioSessionUtil.getInstance().isMediaPlaying());
        assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/raw/delivery"), tone.getDataSource());
        assertEquals(AudioManager.STREAM_RING, tone.getTheAudioStreamType());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(View.GONE, call().blackView.getVisibility());
        phone.screen();
        System.out.println("ringing: decoded " + MediaHost.framesDecoded + " frames of " + leg(31011).videoSent + " sent");
    }

    /** A ringtone that cannot be opened: the call rings without it, and its player is released */
    @Test
    public void aRingtoneThatFailsToOpenIsReleased() throws Exception {
        AppPrefs.instance.setPref("intercom_sound", 1);
        // Opening that resource now throws; the create listener records every MediaPlayer made,
        // and exactly one must exist and end in END.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/raw/delivery"),
                new IOException("busy"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ring();
        // The intercom hangs up while the phone is still ringing.
        phone.touch("hangup:23004");
        await(this::ended);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void answerTalksBothWaysAndHangUpEndsTheCall() throws Exception {
        ring();
        answer();
        assertFalse(AudioSessionUtil.getInstance().isMediaPlaying());
        // Talking sets in-communication mode with the speaker on; after the hang-up the mode must
        // be normal again.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        MediaLibrary.Endpoint mic = leg(31021);
        assertEquals(leg(31011).audioPt, mic.receivedPt);
        // The door station sees the phone's own SSRC on the mic packets.
        assertEquals(mic.audioSsrc, mic.receivedSsrc);
        int played = MediaHost.samplesPlayed.get();
        await(() -> MediaHost.samplesPlayed.get() > played + 8000);
        phone.screen();
        System.out.println("calling: door got " + mic.received + " mic packets (" + mic.receivedAuthentic + " authentic), sent "
                + leg(31011).audioSent + " audio; played " + MediaHost.samplesPlayed + " samples");
        call().finishButton.performClick();
        pass(6);
        await(this::ended);
        // The log must hold the leave and disconnect for this call, with a reset_status after the
        // disconnect.
        assertTrue(CloudRelay.calls.contains("wrap_leave_user_req " + callId));
        assertTrue(CloudRelay.calls.contains("wrap_disconnect_req " + callId));
        assertTrue(CloudRelay.calls.lastIndexOf("reset_status") > CloudRelay.calls.indexOf("wrap_disconnect_req " + callId));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /** The mic stopped, set up again and started sends to the door station again */
    @Test
    public void theMicStoppedAndStartedAgainSendsAgain() throws Exception {
        ring();
        answer();
        AudioControllerImpl audio = (AudioControllerImpl) VideoModule.getInstance().mAudioController;
        // Stops the mic, waits up to 1 s for its thread, sets it up again with the same packet
        // processor and mu-law, then restarts it.
        audio.stopMicToNet();
        audio.m_micThread.join(1000);
        audio.init(audio.m_rtpPacketProcessor, IAudioController.EnumCodecType.G711_ULAW);
        assertEquals(IAudioController.RETURN_OK, audio.startMicToNet());
        // Lets the restarted mic begin before the baseline count is read; more than ten new
        // packets must then arrive.
        Thread.sleep(100);
        int received = leg(31021).received.get();
        await(() -> leg(31021).received.get() > received + 10);
    }

    @Test
    public void muteAndSpeakerFollowTheButtons() throws Exception {
        ring();
        answer();
        // The mic image starts at off, turns on with mute, and the speaker image turns off with
        // the speaker.
        assertEquals(R.drawable.btn_micmute_off_port, drawable(call().micmuteButton));
        call().micmuteButton.performClick();
        assertTrue(audio.isMicrophoneMute());
        assertEquals(R.drawable.btn_micmute_on_port, drawable(call().micmuteButton));
        call().speakerButton.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.btn_speaker_off_port, drawable(call().speakerButton));
        phone.screen();
    }

    @Test
    public void unlockAndOptionSlidersShowTheirResultForThreeSeconds() throws Exception {
        AppPrefs.instance.setPref("slider_unlock", true);
        AppPrefs.instance.setPref("slider_option", true);
        // With result.27121=1 the option slide shows its failure title, while the unlock keeps the
        // sample's answer and succeeds.
        relay("result.27121=1\n");
        ring();
        phone.touch("slide:arrow1");
        await(() -> shows(R.string.title_unlock_successfully) == 1);
        phone.screen();
        // Each result title goes after 3 s of looper time, and arrow2 shows again once the unlock
        // result is gone.
        pass(3);
        await(() -> shows(R.string.title_unlock_successfully) == 0 && call().arrow2.getVisibility() == View.VISIBLE);
        phone.touch("slide:arrow2");
        await(() -> shows(R.string.title_option_failed) == 1);
        phone.screen();
        pass(3);
        await(() -> shows(R.string.title_option_failed) == 0);
        assertTrue(CloudRelay.calls.contains("wrap_unlock_req") && CloudRelay.calls.contains("wrap_out_option_req"));
    }

    @Test
    public void theIntercomEndsTheCallAndSilentMediaGivesError51() throws Exception {
        ring();
        phone.touch("hangup:23004");
        await(this::ended);
        ring();
        answer();
        // This time the intercom hangs up while the call is talking.
        phone.touch("hangup:23003");
        await(this::ended);
        ring();
        // Pausing the door station's 31011 leg stops its media; 11 s later the screen shows the
        // communication error and logs an exception with message 0601-00000(51).
        leg(31011).paused = true;
        pass(11);
        await(() -> shows(R.string.title_communication_error) == 1);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(l -> l.throwable.getMessage().equals("0601-00000(51)")));
        phone.screen();
        phone.tap("OK");
        await(this::ended);
    }

    @Test
    public void networkChangeReconnectsACallAndEndsRinging() throws Exception {
        ring();
        answer();
        MediaLibrary.Endpoint before = leg(31021);
        // The network touch must bring a new 31021 leg for the same call with mic packets and
        // video flowing again, plus a wrap_sta_switch_rcv_req for callId in the log.
        phone.touch("network");
        await(() -> leg(31021) != before && leg(31021).receivedAuthentic.get() > 10 && leg(31011).videoSent.get() > 0);
        int frames = MediaHost.framesDecoded.get();
        await(() -> MediaHost.framesDecoded.get() > frames);
        assertEquals(CallActivity.CallStatus.CALLING, call().status);
        assertTrue(CloudRelay.calls.contains("wrap_sta_switch_rcv_req " + callId));
        call().finishButton.performClick();
        pass(6);
        await(this::ended);

        // While only ringing, the same network change ends the call instead.
        ring();
        phone.touch("network");
        pass(6);
        await(this::ended);
    }

    @Test
    public void eachStateEndsAfterItsTimeout() throws Exception {
        // Limits in seconds for ringing, talking and monitoring. Each state must still hold 5 s
        // before its limit and have ended 1 s after it: ringing is still INCOMING at 60 s and
        // ended at 66 s.
        int[] seconds = {65, 200, 80};
        for (int state = 0; state < 3; state++) {
            if (state < 2) ring(); else monitor();
            if (state == 1) answer();
            CallActivity.CallStatus status = call().status;
            pass(seconds[state] - 5);
            assertEquals(status, call().status);
            pass(6);
            await(this::ended);
            // An unanswered ring is reported with result 603 on the last wrap_call_sta_req.
            if (state == 0) assertEquals(603, ((AiaccLibSignalingPrm) CloudRelay.last.get("wrap_call_sta_req")[0]).getnRsltCd());
        }
    }

    /** The intercom refuses the monitor (24021) with these codes: in use, unregistered, EULA, other. */
    @Test
    public void failureCodesGiveTheirDialogOrTheMenu() throws Exception {
        int[] codes = {486, 410, 451, 500};
        // Each code pairs with the title at the same position; 0 means no dialog, the call simply
        // ends with the menu back on top.
        int[] titles = {R.string.title_in_use, 0, R.string.title_eula_failed, R.string.title_communication_error};
        for (int i = 0; i < codes.length; i++) {
            relay("result.24021=" + codes[i] + "\n");
            menu.startCallScreen();
            int title = titles[i];
            await(() -> title == 0 ? phone.top == menu && ended() : shows(title) == 1);
            if (title == 0) continue;
            phone.settle(); // a while later, with its picture
            assertEquals(1, shows(title));
            phone.tap("OK");
            await(this::ended);
        }
    }
}
