package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import app.prefs.AppPrefs;
import app.push.PushController;
import app.util.VersionComparison;
import host.Phone;
import host.PhoneRunner;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.aiacclibjni.RelayManager;
import standin.CloudRelay;

/** The menu of a terminal registered through the app, against the relay stand-in (its input changed per case). */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    final Phone phone = new Phone();
    Application app;

    @Before
    public void registered() throws Exception {
        PushController.instance = null; // a fresh process: no earlier test's app in the singletons
        CallManager.ourInstance = null;
        app = RuntimeEnvironment.getApplication();
        Phone.registered("phone-0001", "Hall");
        AppPrefs.instance.setPref("initial_language", true);
        // Cleared so statusRequests counts only the requests made in this test.
        CloudRelay.calls.clear();
        ShadowSettings.setCanDrawOverlays(true); // no overlay prompt (but in job 2)
        // Every test starts on the sample input alone; a case calls relay again to change it.
        relay("");
    }

    @After
    public void uninstall() {
        // Cleared so a later test class does not read this class's temporary input file.
        System.clearProperty("relay.input");
        AppPrefs.prefs.edit().clear().commit();
    }

    /** The sample relay input with these lines added (later keys win). */
    static void relay(String lines) throws Exception {
        File file = File.createTempFile("relay", ".properties");
        // Each call makes a new file, and the old ones stay until the JVM exits.
        file.deleteOnExit();
        // The "\n" puts the added lines on lines of their own even when the sample ends without a
        // newline. When a key repeats, Properties loading keeps its last value. The sample path is
        // relative to the working directory.
        Files.writeString(file.toPath(), Files.readString(Path.of("stubs/standin/relay.properties")) + "\n" + lines);
        System.setProperty("relay.input", file.getPath());
    }

    /** The dialog on top as the user reads it: "title: message [buttons]"; "" for none. */
    String dialog() {
        // The first root is taken to be the top window. When it is the top activity's own window,
        // no dialog is showing.
        View d = phone.roots().get(0);
        if (d == phone.top.getWindow().getDecorView()) return "";
        // The title is always read. The message is read only when shown and not empty. Buttons
        // always come in the order FAQ, Cancel, OK, e.g. "Communication error [FAQ] [OK]".
        StringBuilder s = new StringBuilder().append(((TextView) d.findViewById(R.id.dialogTitle)).getText());
        TextView message = d.findViewById(R.id.dialogMessage);
        if (message.isShown() && message.length() > 0) s.append(": ").append(message.getText());
        for (int id : new int[] {R.id.dialogFAQButton, R.id.dialogCancelButton, R.id.dialogOKButton}) {
            if (d.findViewById(id).isShown()) s.append(" [").append(((TextView) d.findViewById(id)).getText()).append("]");
        }
        return s.toString();
    }

    String text(int id) {
        return app.getString(id);
    }

    boolean spinner() {
        // Only valid while a MenuActivity is on top; the cast fails otherwise.
        return ((MenuActivity) phone.top).getSupportFragmentManager().findFragmentByTag("SPINNER") != null;
    }

    static String stored() {
        String s = "";
        // Each of the five values is followed by a comma, so the result ends with one. An unset
        // key leaves an empty slot, so nothing stored gives ",,,,,".
        for (String key : new String[] {"server_url", "client_certificate", "secret_key", "api_fqdn", "system_version"}) s += AppPrefs.instance.getPref(key, "") + ",";
        return s;
    }

    long statusRequests() {
        // Counts only entries exactly equal to the request name; an entry with more text after the
        // name is not counted.
        return CloudRelay.calls.stream().filter("wrap_apl_status_req"::equals).count();
    }

    /** Taps the view; gives what the app asked the system to start. */
    Intent started(View view) {
        view.performClick();
        // Runs the click's posted work first. The intent is null when nothing was started, and
        // reading it takes it off the queue.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    Intent ok() {
        return started(phone.roots().get(0).findViewById(R.id.dialogOKButton));
    }

    /** Job 1: on start the menu asks the relay for the app status; the 200 answer's settings are stored. */
    @Test
    public void appStatusOnStartStoresTheSettingsAndANewerSystemVersionAsksAgain() throws Exception {
        phone.launch();
        assertFalse(spinner());
        // One status request per start.
        assertEquals(1, statusRequests());
        // These are the sample input's values, with system version 01:00.
        assertEquals("localhost:8883,sample client certificate,sample client key,localhost,01:00,", stored());
        relay("system.version=01:01"); // newer: stored, then asked once more
        phone.launch();
        // One request from the first start plus two from this one, since 01:01 is newer than the
        // stored 01:00.
        assertEquals(3, statusRequests());
        assertEquals("localhost:8883,sample client certificate,sample client key,localhost,01:01,", stored());
    }

    /** App status 451 / another code / none in 20 s (a late 200 still stored) / 410 (the wipe, OK -> EULA). */
    @Test
    public void appStatusResultsShowTheirDialogs() throws Exception {
        relay("result.80002=451");
        phone.launch();
        assertEquals(text(R.string.title_eula_failed) + " [OK]", dialog());
        phone.tap("OK");
        relay("result.80002=500");
        phone.launch();
        assertEquals("Communication error [FAQ] [OK]", dialog());
        // The failure is checked through the log: the message of the logged throwable carries the
        // status request's result, 500 here.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.throwable != null && "0401-80002(500)".equals(l.throwable.getMessage())));
        phone.tap("OK");

        relay("reply.delay.ms=8000");
        phone.launch();
        assertTrue(spinner());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // 20 s on the app's clock
        phone.settle();
        assertFalse(spinner());
        // When the wait runs out, the spinner closes without a dialog.
        assertEquals("", dialog());
        // The late reply arrives in real time. This polls up to 200 × 50 ms = 10 s and idles the
        // main looper each round, so the store posted there gets to run.
        for (int i = 0; i < 200 && AppPrefs.instance.getPref("server_url", "").equals(""); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("localhost:8883", AppPrefs.instance.getPref("server_url", ""));

        // server_url was just filled by the late 200, so finding it empty below shows that the 410
        // clears it.
        relay("result.80002=410");
        phone.launch();
        assertEquals("Not registered: " + text(R.string.msg_unregisterd) + " [OK]", dialog());
        assertEquals("", AppPrefs.instance.getPref("client_id", ""));
        assertEquals("", AppPrefs.instance.getPref("server_url", ""));
        phone.tap("OK");
        assertEquals(EulaConfActivity.class, phone.top.getClass());
    }

    /** Job 2: registration complete, OK -> microphone -> phone state -> overlay prompt ("don't show again"), app status. */
    @Test
    public void afterRegistrationAsksMicrophoneThenOverlayThenAppStatus() throws Exception {
        // Undoes the setup's override so the overlay prompt appears in this job.
        ShadowSettings.setCanDrawOverlays(false);
        phone.open(new Intent(app, MenuActivity.class) // as RegistTermActivity
                .putExtra("mic_perm", true).putExtra("push_init", true).putExtra("RequestRoomData", false));
        assertEquals("Registration is complete. [OK]", dialog());
        phone.tap("OK");
        assertEquals("Microphone not allowed: " + text(R.string.msg_mic_disabled_android) + " [OK]", dialog());
        phone.tap("OK");
        // The system's microphone request.
        phone.tap("allow");
        assertEquals("", dialog()); // the phone state is asked
        phone.tap("allow");
        assertEquals("Allow display over other apps: " + text(R.string.msg_overlay_confirm) + " [Cancel] [OK]", dialog());
        // The checkbox is ticked before OK. After OK, START_ACTIVITY_IN_BACK_GROUND_CHECK reads
        // false.
        phone.tap("Do not show again");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ok().getAction());
        assertEquals(false, AppPrefs.instance.getPref("START_ACTIVITY_IN_BACK_GROUND_CHECK", true));
        // The status is asked only once, after all the prompts.
        assertEquals(1, statusRequests());
        assertTrue(CloudRelay.calls.contains("wrap_add_endpoint_req")); // push_init: the push token goes to the relay
        phone.launch(); // a later start: no overlay prompt
        assertEquals("", dialog());
    }

    /** Job 3: monitor asks for the microphone, then the call screen in MONITOR; recordings; settings; Back. */
    @Test
    public void buttonsOpenMonitorRecordingsSettingsAndBackAsksToQuit() throws Exception {
        phone.launch();
        // Monitor starts nothing at once: it asks for the microphone first.
        assertNull(started(phone.top.findViewById(R.id.monitorButton)));
        phone.settle();
        assertEquals("Microphone not allowed: " + text(R.string.msg_mic_disabled_android) + " [OK]", dialog());
        phone.touch("OK");
        phone.follow(); // the system's permission screen shows
        // Granting the microphone is what starts the call screen.
        phone.answer(true);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName() + " 30001", call.getComponent().getClassName() + " " + call.getIntExtra("MID", 0));
        assertNotNull(call.getParcelableExtra("SIGNALING_PRM"));
        assertEquals(RelayManager.Status.MONITOR, CallManager.getInstance().status);
        assertEquals(VideoListActivity.class.getName(), started(phone.top.findViewById(R.id.videoListButton)).getComponent().getClassName());
        assertEquals(SettingActivity.class.getName(), started(phone.top.findViewById(R.id.settingButton)).getComponent().getClassName());
        phone.tap("back");
        assertEquals("Quit the app: The app will close. [OK]", dialog());
        phone.tap("OK");
        assertTrue(phone.top.isFinishing());
    }

    /** Job 4: the FAQ icon opens the manual; its links open the addresses; Up and Back go to the menu. */
    @Test
    public void faqIconOpensTheManualWhoseLinksOpenTheAddresses() throws Exception {
        MenuActivity menu = (MenuActivity) phone.launch();
        phone.tap("id:faq");
        assertEquals(InstructionManualActivity.class, phone.top.getClass());
        // The menu is destroyed when the manual opens, so Up and Back below reach a menu other
        // than this one.
        assertTrue(menu.isDestroyed());
        for (int[] link : new int[][] {{R.id.buttonManual, R.string.manual_url}, {R.id.buttonHomePage, R.string.homepage_url},
                {R.id.buttonFAQ, R.string.faq_url}}) {
            Intent view = started(phone.top.findViewById(link[0]));
            assertEquals(Intent.ACTION_VIEW + " " + text(link[1]), view.getAction() + " " + view.getDataString());
        }
        shadowOf(phone.top).clickMenuItem(android.R.id.home);
        phone.settle();
        assertEquals(MenuActivity.class, phone.top.getClass());
        phone.tap("id:faq");
        phone.tap("back");
        assertEquals(MenuActivity.class, phone.top.getClass());
    }

    /** Job 5: the version broadcast over a resumed menu shows the version dialog, newer or older. */
    @Test
    public void versionBroadcastShowsNewerOrOlder() throws Exception {
        phone.launch();
        for (VersionComparison difference : new VersionComparison[] {VersionComparison.AppVersionNewer, VersionComparison.AppVersionOlder}) {
            // A local broadcast: only receivers registered with LocalBroadcastManager in this
            // process get it.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_SHOW_VER_ERROR").putExtra("DIFFERENCE", difference));
            phone.settle();
            assertEquals("Version error: " + text(difference == VersionComparison.AppVersionNewer
                    ? R.string.msg_app_version_new : R.string.msg_app_version_old) + " [OK]", dialog());
            // Dismissed so that the next broadcast's dialog is the one on top.
            phone.tap("OK");
        }
    }
}
