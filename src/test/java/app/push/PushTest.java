/*
 * Drives the app's messaging service as a phone would, through Phone.deliver followed by
 * Phone.settle, and checks what each push leaves behind: the screens opened (Phone.opened,
 * Phone.top), the notifications held by the shadow notification manager, the calls recorded by the
 * relay and the stored preferences. Each test starts from a terminal marked registered, with the
 * push and call singletons reset, and ends by clearing the stored preferences. Call pushes come
 * from call(), which varies only CID and VER, so a test can tell its calls apart and choose the
 * version error.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.perf.FirebasePerformance;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prefs.AppPrefs;
import host.Phone;
import host.PhoneRunner;
import jp.co.ixtevan.aiacclibdef.AiaccLibEndpointPrm;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.josmartphone.CallActivity;
import jp.co.ixtevan.josmartphone.MenuActivity;
import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.PlaybackActivity;
import jp.co.ixtevan.josmartphone.RegistInfoActivity;
import jp.co.ixtevan.josmartphone.SplashActivity;
import standin.CloudRelay;

/** Pushes delivered to the app's messaging service by the host, for a terminal registered through the app. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
    final Phone phone = new Phone();
    Application app;
    /**
     * The shadow of the app's notification manager, read here by notification id (getNotification)
     * and by count (size).
     */
    ShadowNotificationManager notifications;

    @Before
    public void registered() throws Exception {
        // a fresh process: nothing of an earlier test's app is left in the app's singletons
        PushController.instance = null;
        CallManager.ourInstance = null;
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Granted up front; a request for it would otherwise wait in Phone.show for an allow or
        // deny tap.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Runs the licence screen's Agree, stores the client id and terminal name, then empties
        // the started-activity queue, so the first settle of a test opens nothing the licence
        // screen started.
        Phone.registered("cli-phone-1", "Phone");
    }

    @After
    public void uninstall() {
        // Clears what a test stored, such as intercom_sound or display_review, so it does not
        // reach the next test.
        AppPrefs.prefs.edit().clear().commit();
    }

    /** Delivers a data message whose "message" holds {"HEADER": header}, as the host's push: tap does. */
    void push(Map<String, String> header) throws Exception {
        deliver(message(header));
    }

    /**
     * The header map becomes a JSON object under HEADER, serialized into the string extra
     * "message"; call("c1", "1.0") gives {"HEADER":{"MID":"23001","CID":"c1",...}}.
     */
    static Intent message(Map<String, String> header) throws Exception {
        return new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("message", new JSONObject().put("HEADER", new JSONObject(header)).toString());
    }

    /** The intent of the call screen the app opened last (the relay, with no input, ends its call soon after). */
    Intent callScreen() {
        // Scans every opened screen rather than the current top, so the last CallActivity is found
        // even after it has finished; with no call screen ever opened, call stays null and
        // getIntent throws.
        Activity call = null;
        for (Activity screen : phone.opened) if (screen instanceof CallActivity) call = screen;
        return call.getIntent();
    }

    /**
     * Finished screens count too, so a push handled twice would show as a second call screen.
     */
    long callScreens() {
        return phone.opened.stream().filter(CallActivity.class::isInstance).count();
    }

    void deliver(Intent intent) throws Exception {
        phone.deliver(intent);
        // Phone.deliver only queues the service start; the service is created and handed the
        // intent inside settle, when follow drains the started services, so nothing of the push
        // happens before this line.
        phone.settle();
    }

    /**
     * String.valueOf turns a missing title into the text "null", so an assertion fails with a
     * readable value instead of throwing.
     */
    static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static Map<String, String> call(String cid, String ver) {
        return Map.of("MID", "23001", "CID", cid, "CLIID", "door-1", "DSP1", "Entrance", "DSP2", "Entrance",
                "CKIND", "1", "TMKIND", "3", "TMID", "1", "VER", ver);
    }

    MenuActivity menu() throws Exception {
        // Phone.show starts the menu directly rather than through the launcher activity, and does
        // not settle.
        return (MenuActivity) phone.show(new Intent(app, MenuActivity.class).putExtra("RequestRoomData", false));
    }

    long notified(String cid) {
        // CloudRelay.calls holds one string per relay call; this counts the wrap_call_rcv_nfy
        // entries for the CID.
        return CloudRelay.calls.stream().filter(("wrap_call_rcv_nfy " + cid)::equals).count();
    }

    @Test
    public void callPushInTheForegroundOpensTheCallScreenOnceOrTheVersionError() throws Exception {
        MenuActivity menu = menu();
        // VER 2.0 opens no call screen: the menu stays on top with the dialog tagged VERS_ERROR,
        // which OK dismisses before the next push.
        push(call("c2", "2.0"));
        assertSame(menu, phone.top);
        assertNotNull(menu.getSupportFragmentManager().findFragmentByTag("VERS_ERROR"));
        phone.tap("OK");

        push(call("c1", "1.0"));
        Intent started = callScreen();
        assertEquals("c1", started.getStringExtra("CID"));
        assertEquals("door-1", started.getStringExtra("COR_CLIID"));
        assertEquals(23001, started.getIntExtra("MID", 0));
        push(call("c1", "1.0")); // the same call again: dropped
        // After the repeat both counts stay at 1: one screen and one receipt notice to the relay.
        assertEquals(1, callScreens());
        assertEquals(1, notified("c1"));
    }

    @Test
    public void callPushDuringPlaybackAsksThePlaybackToCloseAndLeavesItTheCallScreen() throws Exception {
        menu();
        // The playback screen goes on top of the menu, which stays below it in the task.
        phone.show(new Intent(app, PlaybackActivity.class).putExtra("text", "May 01 2024 10:15 AM").putExtra("index", 1));
        List<Intent> closing = new ArrayList<>();
        // Registered before the push so that the ACTION_CALL_NOTIFY broadcast it sends is caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                closing.add(intent);
            }
        }, new IntentFilter("ACTION_CALL_NOTIFY"));
        Activity playback = phone.top;
        push(call("c7", "1.0"));
        assertEquals("c7", callScreen().getStringExtra("CID"));
        // Exactly one close request went out, and by the time the push settled the playback screen
        // was destroyed.
        assertEquals(1, closing.size());
        assertTrue(playback.isDestroyed());
    }

    @Test
    public void callPushInTheBackgroundRingsANotificationOrOpensTheCallScreenOverOthers() throws Exception {
        // intercom_sound 1 selects the sound that the notification carries below, raw/delivery.
        AppPrefs.instance.setPref("intercom_sound", 1);
        MenuActivity menu = menu();
        // home pauses and stops the top screen and marks the task as behind the launcher, so the
        // push finds the app in the background.
        phone.tap("home");
        push(call("c3", "1.0"));
        Notification n = phone.newest().getNotification();
        assertEquals("Incoming call", title(n));
        assertEquals("Someone is calling from the door station.", text(n));
        assertEquals("incoming_call", n.getChannelId());
        assertEquals("android.resource://jp.co.ixtevan.josmartphone/raw/delivery", String.valueOf(n.sound));
        assertSame(menu, phone.top);
        assertEquals(1, notified("c3"));

        // With overlay drawing allowed, the same background push opens the call screen instead.
        ShadowSettings.setCanDrawOverlays(true);
        push(call("c4", "1.0"));
        Intent started = callScreen();
        assertEquals("c4", started.getStringExtra("CID"));
        // The call screen starts a new, cleared task, so the menu is finished, which isDestroyed
        // checks below.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
        assertNotNull(started.getSerializableExtra("PAYROAD_FOR_BANNER"));
        assertTrue(menu.isDestroyed());
    }

    @Test
    public void tappingACallNotificationOpensTheNewestCallOrTheMenu() throws Exception {
        menu();
        phone.tap("home");
        push(call("c5", "1.0"));
        // Each background call push posts a notification; the first one is tapped below although a
        // newer call exists.
        StatusBarNotification first = phone.newest();
        push(call("c6", "1.0"));
        StatusBarNotification newest = phone.newest();
        phone.touch(first); // no overlay permission, menu created: the newest call's screen opens
        phone.settle();
        assertEquals("c6", callScreen().getStringExtra("CID"));
        assertEquals(2, PushController.getInstance().mode);
        // Phone.touch removes a tapped notification only if it is auto-cancel, so this count and
        // the one at the end show what stays in the shade after each tap.
        assertEquals(1, notifications.size());

        ShadowSettings.setCanDrawOverlays(true);
        phone.tap("home");
        phone.touch(newest); // the menu, on a task of its own
        phone.settle();
        // The last opened screen's intent is read, not phone.top, so the flags checked are those
        // the menu was started with.
        Intent menu = phone.opened.get(phone.opened.size() - 1).getIntent();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());
        assertEquals(0, notifications.size());
    }

    /** A call push without CKIND while the menu has not been created yet (a fresh process) opens the menu. */
    @Test
    public void callPushWithoutCallKindBeforeTheMenuOpensTheMenu() throws Exception {
        // A static flag, cleared so the push meets a process in which the menu was never created.
        MyApplication.menuCreated = false;
        // RegistInfoActivity is on top rather than the menu, so the final check shows that the
        // push itself opened the menu.
        phone.show(new Intent(app, RegistInfoActivity.class));
        // Copied because Map.of gives an immutable map that remove would reject.
        Map<String, String> call = new HashMap<>(call("c8", "1.0"));
        call.remove("CKIND");
        push(call);
        assertEquals(MenuActivity.class, phone.top.getClass());
    }

    @Test
    public void alarmAndInfoPushesAreShownDeduplicatedRenotifiedAndCancelled() throws Exception {
        push(Map.of("MID", "20002", "SID", "s1"));
        push(Map.of("MID", "20031", "SID", "s2"));
        // The fire alarm is read under id 3 and the battery notice under id 2.
        Notification alarm = notifications.getNotification(3);
        assertEquals("Alarm", title(alarm));
        assertEquals("A fire alarm went off at home.", text(alarm));
        assertEquals("incoming_call", alarm.getChannelId());
        // The alarm uses the system default notification sound, not a ringtone.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, alarm.sound);
        assertEquals("Battery low", title(notifications.getNotification(2)));
        assertEquals("The intercom battery is running out.", text(notifications.getNotification(2)));

        push(Map.of("MID", "20005", "SID", "s1")); // a SID seen before: dropped
        assertEquals("A fire alarm went off at home.", text(notifications.getNotification(3)));

        push(Map.of("MID", "22001", "SID", "s3")); // re-notifies the alarm once, silently
        assertNull(notifications.getNotification(3).sound);
        // The re-notified alarm's payload, under notifyPayload in the extras, now carries ALMNEC
        // "1".
        assertEquals("1", ((Map<?, ?>) notifications.getNotification(3).extras.getSerializable("notifyPayload")).get("ALMNEC"));

        // MID 28001 cancels the alarm notification and leaves the battery notice.
        push(Map.of("MID", "28001", "SID", "s4"));
        assertNull(notifications.getNotification(3));
        assertEquals("Battery low", title(notifications.getNotification(2)));
    }

    @Test
    public void notificationMessageIsPostedAndItsTapOpensThePushUrl() throws Exception {
        // A notification message: title and body as gcm.notification extras, pushURL beside them.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-1")
                .putExtra("gcm.notification.title", "News").putExtra("gcm.notification.body", "A new version")
                .putExtra("pushURL", "https://127.0.0.1/news"));
        Notification n = notifications.getNotification(0);
        assertEquals("News", title(n));
        assertEquals("A new version", text(n));
        phone.touch(phone.newest());
        // Read straight off the shadow application without settling, so Phone.follow has not taken
        // the started intent from the queue.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://127.0.0.1/news", opened.getDataString());

        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "Hello"));
        phone.touch(phone.newest()); // without pushURL: the app opens
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newTokenIsStoredAndHandedToTheRelay() throws Exception {
        // Drops any endpoint request recorded earlier, so the one read below comes from this
        // token.
        CloudRelay.last.remove("wrap_add_endpoint_req");
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new"));
        // The expected value is read back from FirebaseInstanceId rather than taken as the literal
        // "new".
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppPrefs.instance.getPref("token", ""));
        // The relay's wrap_add_endpoint_req got an AiaccLibEndpointPrm carrying the same token as
        // the preference.
        assertEquals(token, ((AiaccLibEndpointPrm) CloudRelay.last.get("wrap_add_endpoint_req")[0]).getkTokenInf());
    }

    @Test
    public void reviewRequestOnADeviceWithoutTheStoreKeepsTheFlag() throws Exception {
        AppPrefs.instance.setPref("display_review", true);
        AppPrefs.instance.requestReview(menu(), "PlaybackActivity");
        phone.settle();
        // The flag stays true and no activity is started, so the request counts as not shown.
        assertEquals(true, AppPrefs.instance.getPref("display_review", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void remoteConfigFetchSetsThePerformanceFlag() throws Exception {
        // Set before the fetch; the finally block clears it so later tests in the same JVM do not
        // see it.
        System.setProperty("firebase.remoteconfig.perf_enable_android", "true");
        try {
            MyApplication.fetchRemoteConfig((MyApplication) app);
            phone.settle();
            assertTrue(FirebasePerformance.getInstance().isPerformanceCollectionEnabled());
        } finally {
            System.clearProperty("firebase.remoteconfig.perf_enable_android");
        }
    }
}
