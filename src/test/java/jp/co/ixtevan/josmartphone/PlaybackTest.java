package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.prefs.AppPrefs;
import host.Phone;
import host.PhoneRunner;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.middle.MediaHost;
import jp.co.ixtevan.middle.videounit.VideoModule;
import standin.CloudRelay;
import standin.MediaLibrary;

/** Playing a recording from the list: the relay and the door station stand-ins stream it to the phone. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
    final Phone phone = new Phone();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * open() sets list and rows, and pick() sets playback. The cases read all three after play()
     * returns, so pick() must come after open(); before that, rows is null.
     */
    VideoListActivity list;
    ListView rows;
    PlaybackActivity playback;

    @Before
    public void registered() throws Exception {
        VideoListTest.register(app);
        // indices no other test plays: the intercom stand-in remembers what was played in this process
        VideoListTest.input("recording.41=2024/05/01 10:15,0,Entrance;recording.42=2024/04/30 18:02,1,Entrance");
        CallManager.getInstance().initBroadcastReceiver(); // as MyApplication does when a registered phone starts
    }

    @After
    public void uninstall() {
        // registered() started these receivers on the call manager instance. They are taken off
        // here so the next case's initBroadcastReceiver starts from none.
        CallManager callManager = CallManager.getInstance();
        callManager.relayReceiver.unregister();
        LocalBroadcastManager.getInstance(callManager.mContext).unregisterReceiver(callManager.relayQueue.receiver);
        // Clearing the input property and every preference keeps one case's recordings, counters
        // and registration from reaching the next.
        System.clearProperty("relay.input");
        AppPrefs.prefs.edit().clear().commit();
    }

    /** Menu, Recordings, a row, Play; the phone gives the video view its surface once it shows */
    void play(int row) throws Exception {
        open();
        pick(row);
    }

    void open() throws Exception {
        phone.show(new Intent(app, MenuActivity.class).putExtra("RequestRoomData", false));
        phone.tap("Recordings");
        list = (VideoListActivity) phone.top;
        // The rows are read only after the fetch ends, so the clicked row already holds its
        // recording.
        VideoListTest.await(() -> !list.isFetching);
        rows = list.findViewById(R.id.listView);
    }

    void pick(int row) throws Exception {
        // The clicked view is the child at index row among the children on screen, so row has to
        // be visible. The position and id passed are both row.
        rows.performItemClick(rows.getChildAt(row), row, row);
        phone.settle();
        playback = (PlaybackActivity) phone.top;
        phone.tap("Play");
        // Both conditions are needed: playing can turn true before the surface view is laid out,
        // and the cases read the view next.
        phone.await(() -> playback.playing && playback.videoSurfaceView.isShown());
    }

    /**
     * The loop does not stop at a match, so the last endpoint with that reply id wins. The result
     * is null when there is none, and callers then fail on the field reads.
     */
    static MediaLibrary.Endpoint doorLeg() {
        MediaLibrary.Endpoint door = null;
        for (MediaLibrary.Endpoint leg : MediaLibrary.endpoints) {
            if (leg.replyId == 31011) door = leg;
        }
        return door;
    }

    @Test
    public void theDoorStationsStreamIsDecodedAndHeardAndFinishingMarksTheRecordingSeen() throws Exception {
        play(0);
        MediaLibrary.Endpoint door = doorLeg();
        // The counters run on their own threads, so this polls until there are at least 10 frames
        // and 8000 samples and the spinner fragment is gone.
        VideoListTest.await(() -> MediaHost.framesDecoded.get() >= 10 && MediaHost.samplesPlayed.get() >= 8000
                && playback.getSupportFragmentManager().findFragmentByTag("SPINNER") == null);
        phone.screen();
        // The numbers are only printed for the log; nothing is asserted on them.
        System.out.printf("measured: door sent %s video, %s audio packets; decoded %s units (%s frames); played %s"
                + " samples%n", door.videoSent, door.audioSent, MediaHost.unitsDecoded, MediaHost.framesDecoded,
                MediaHost.samplesPlayed);
        assertTrue(CloudRelay.calls.contains("wrap_viewing_rec_dt_req " + door.callId));
        assertEquals(1, (int) AppPrefs.instance.getPref("success_counter", 0));
        assertEquals("May 01 2024 10:15 AM [new]", VideoListTest.row(rows, 0));

        phone.tap("Close");
        phone.await(() -> phone.top == list);
        assertEquals(Activity.RESULT_OK, shadowOf(playback).getResultCode());
        assertEquals("May 01 2024 10:15 AM", VideoListTest.row(rows, 0));
        assertEquals(VideoModule.EnumVideoModuleStatus.NOTACTIVE, VideoModule.getInstance().getStatus());
    }

    /** The list below, in two parts, is made again (its process went) while a row of the first plays; finishing still marks it seen. */
    @Test
    public void aListMadeAgainWhileARecordingPlaysMarksItSeen() throws Exception {
        // With a part size of 20, the 25 recordings arrive in two parts (20, then 5). Days run as
        // 81 - i, so i=51 gives May 30 (row 0) and i=75 gives May 06 (row 24).
        StringBuilder recordings = new StringBuilder("recording.part.size=20;");
        for (int i = 51; i <= 75; i++) {
            recordings.append(String.format("recording.%d=2024/05/%02d 10:15,0,Entrance;", i, 81 - i));
        }
        VideoListTest.input(recordings.toString());
        open();
        VideoListTest.drag(rows, 2000);
        VideoListTest.drag(rows, 200);
        // The drags scroll the list, and this wait makes sure both parts have arrived before row 0
        // is picked.
        VideoListTest.await(() -> rows.getCount() == 25 && !list.isFetching);
        assertEquals("May 30 2024 10:15 AM [new]", VideoListTest.row(rows, 0));
        pick(0);
        VideoListTest.await(() -> MediaHost.framesDecoded.get() >= 10
                && playback.getSupportFragmentManager().findFragmentByTag("SPINNER") == null);
        // The entry below the top of the task is the list screen. recreate() builds a new
        // instance, and list is pointed at it so the wait after Close compares against the new
        // screen.
        ActivityController<? extends Activity> below = phone.task.get(phone.task.size() - 2);
        list = (VideoListActivity) below.recreate().get();
        phone.tap("Close");
        phone.await(() -> phone.top == list);
        ListView made = list.findViewById(R.id.listView);
        // The remade list has all 25 rows. Only row 0, the one played, lost its [new] marker.
        assertEquals(25, made.getCount());
        assertEquals("May 30 2024 10:15 AM", VideoListTest.row(made, 0));
        assertEquals("May 06 2024 10:15 AM [new]", VideoListTest.row(made, 24));
    }

    @Test
    public void theIntercomEndingThePlaybackBringsThePlayButtonBackAfter3s() throws Exception {
        play(1);
        VideoListTest.await(() -> MediaHost.framesDecoded.get() > 0);
        phone.touch("hangup:23003");
        VideoListTest.await(() -> playback.delayedTask != null); // and 100 ms on

        // The checks split 3 s on the main looper clock: at 2800 ms the button is still invisible,
        // and after 200 ms more (3000 ms) it is visible again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2800));
        assertEquals(View.INVISIBLE, playback.playButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, playback.playButton.getVisibility());
        assertEquals(VideoModule.EnumVideoModuleStatus.NOTACTIVE, VideoModule.getInstance().getStatus());
        phone.screen();
    }
}
