/*
 * Before each test the phone is registered and the relay is pointed at a temporary properties
 * file: the sample with its recording lines removed, plus whatever the test appends through input.
 * One test pages 25 recordings in parts of 20 and fetches the rest after an overscroll. The other
 * walks the empty, offline and error-dialog cases. Helpers poll the main looper for a condition,
 * read a row with its new mark, and drag the list with touch events.
 */
package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.prefs.AppPrefs;
import app.push.PushController;
import host.Phone;
import host.PhoneRunner;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPartPrm;
import jp.co.ixtevan.aiacclibjni.CallManager;
import standin.CloudRelay;

/** The recording list, opened from the menu of a registered phone, built from the relay stand-in's recordings. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoListTest {
    /**
     * JUnit makes a new test instance for each method, so each test gets its own Phone.
     */
    final Phone phone = new Phone();

    @Before
    public void registered() throws Exception {
        register(RuntimeEnvironment.getApplication());
    }

    @After
    public void uninstall() {
        System.clearProperty("relay.input");
        // Clearing the property and all preferences keeps settings such as date_format from
        // leaking into the next test.
        AppPrefs.prefs.edit().clear().commit();
    }

    /** Licence agreed on its screen, then what registration stores; the relay's input named as a run names it. */
    static void register(Application app) throws Exception {
        PushController.instance = null;
        CallManager.ourInstance = null;
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Phone.registered("phone-0001", "Phone");
        // An empty input leaves the sample without recordings, which the second test's first list
        // relies on.
        input("");
    }

    /** The relay's input: the sample's intercom with these lines instead of its recordings */
    static void input(String lines) throws Exception {
        StringBuilder in = new StringBuilder();
        for (String line : Files.readAllLines(new File("stubs/standin/relay.properties").toPath())) {
            // Drops every recording line of the sample and keeps all other lines.
            if (!line.startsWith("recording.")) in.append(line).append('\n');
        }
        File file = File.createTempFile("relay", ".properties");
        file.deleteOnExit();
        // Semicolons become line breaks, so "a=1;b=2" appends two property lines after the kept
        // ones.
        Files.writeString(file.toPath(), in + lines.replace(';', '\n'));
        System.setProperty("relay.input", file.getPath());
    }

    /** The menu's Recordings button, then the list's answer */
    VideoListActivity openList() throws Exception {
        phone.show(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("RequestRoomData", false));
        phone.tap("Recordings");
        return (VideoListActivity) phone.top;
    }

    static void await(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds of idling plus 10 ms sleeps, about five seconds. Another 100 ms of
        // looper time then runs, so the condition must still hold after it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("in time", condition.getAsBoolean());
    }

    static String row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection scrolls the position into view, and children are indexed from the first
        // visible row.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        boolean isNew = row.findViewById(R.id.imageView2).getVisibility() == View.VISIBLE;
        return ((TextView) row.findViewById(R.id.text)).getText() + (isNew ? " [new]" : "");
    }

    /** A finger drags the list up by dy pixels */
    static void drag(View list, int dy) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 380, 0));
        // For dy=200 the moves go 360, 340, down to 180, and the finger lifts at 180; event times
        // grow as y falls.
        for (int y = 360; y >= 380 - dy; y -= 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 + dy, MotionEvent.ACTION_UP, 100, 380 - dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsComeFromTheIntercomAndTheNextPartFollowsAnOverscroll() throws Exception {
        AppPrefs.instance.setPref("date_format", 3); // "dd MM yyyy HH:mm", chosen in the settings
        StringBuilder recordings = new StringBuilder("recording.part.size=20;");
        for (int i = 1; i <= 25; i++) {
            // i=1 gives "recording.1=2024/05/30 10:01,1,Entrance". By the assertions, a 0 in the
            // second field shows the new mark, as on row 1.
            recordings.append(String.format("recording.%d=2024/05/%02d 10:%02d,%d,Entrance;", i, 31 - i, i, i % 2));
        }
        input(recordings.toString());
        VideoListActivity list = openList();
        ListView view = list.findViewById(R.id.listView);
        await(() -> !list.isFetching);
        phone.screen();
        assertEquals(20, view.getCount());
        assertEquals("30 May 2024 10:01", row(view, 0));
        assertEquals("29 May 2024 10:02 [new]", row(view, 1));

        drag(view, 2000); // to the last row
        drag(view, 200); // and on past it
        await(() -> view.getCount() == 25);
        // The next part is asked for from data number 21, right after the 20 rows shown first.
        assertEquals(21, ((AiaccLibRecListPartPrm) CloudRelay.last.get("wrap_get_recording_list_part_req")[0])
                .getusDataNo());
        // Row 24 is i=25: day 31-25, 10:25.
        assertEquals("06 May 2024 10:25", row(view, 24));
    }

    @Test
    public void emptyListNoAnswerAndUnregisteredEachShowTheirRow() throws Exception {
        ListView empty = openList().findViewById(R.id.listView);
        await(() -> empty.getCount() == 1 && row(empty, 0).equals("There are no recordings."));
        phone.tap("back");

        input("recording.1=2024/05/01 10:15,0,Entrance;intercom.online=false");
        ListView silent = openList().findViewById(R.id.listView);
        // Five seconds of looper time let the list's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> silent.getCount() == 1 && row(silent, 0).equals("Recordings are not available."));
        phone.tap("back");

        // With this relay result the list shows its UNREGISTERTED_ERROR dialog, which OK then
        // closes.
        input("recording.1=2024/05/01 10:15,0,Entrance;result.27063=2");
        VideoListActivity unregistered = openList();
        await(() -> unregistered.getSupportFragmentManager().findFragmentByTag("UNREGISTERTED_ERROR") != null);
        phone.screen();
        phone.tap("OK");
    }
}
