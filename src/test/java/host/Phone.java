package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.ixtevan.josmartphone.InitLicenseActivity;
import jp.co.ixtevan.josmartphone.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.prefs.AppPrefs;
import jp.co.ixtevan.aiacclibjni.CallManager;
import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.middle.MediaHost;
import standin.CloudRelay;

/**
 * The app's host: starts the app as a phone would (Robolectric creates MyApplication from the manifest and
 * launches the MAIN/LAUNCHER activity) and plays the rest of the phone: the task of screens (a started screen goes
 * on top as its flags and launch mode say, a finished one is destroyed and the one below resumes with its result),
 * the system's task list, the permission screen, the media hardware (MediaHost) and the surface of a shown video
 * view. For every screen it lands on it writes a PNG to target/screens and prints the visible texts. -Dtaps="..."
 * taps one after the other: a text taps the view showing it (dialogs first; a list is scrolled to the row),
 * "back" presses Back, "id:name" taps the view with that resource id, "slide:name" drags that arrow to the end of
 * its bar, "allow"/"deny" answers the system's permission screen, "type:text" types into the screen's first text
 * field and "wait" lets a few seconds of real time pass. What comes from outside the phone: "ring:terminal" (a
 * visitor calls from that terminal of the relay input), "hangup:code" (the intercom ends the current call),
 * "push:file" (a push whose data message's JSON is in the file), "notification" (the newest one tapped), "home"
 * and "launcher" (the app to the background and back), "network" (the phone's network changes).
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /**
     * The screen on top of the app's task; null before launch.
     */
    public Activity top;
    /** The app's task, the top screen last. */
    public final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    /** Every screen the system has opened, the newest last. */
    public final List<Activity> opened = new ArrayList<>();
    /** The request code of each screen started for a result. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Surfaces already handed to MediaHost, so each shown surface is handed over only once while
     * it stays shown.
     */
    private final Set<SurfaceView> surfaces = new HashSet<>();
    /** The permission request that the system's screen shows, and the screen that asked. */
    private Intent asked;
    /**
     * The screen that receives the permission result.
     */
    private Activity asker;
    /** The app's task is behind the launcher. */
    private boolean background;
    /**
     * Notifications already printed, so each one is printed once.
     */
    private final Set<Notification> notified = new HashSet<>();
    /**
     * Numbers the PNGs in order: the third shot of MenuActivity becomes 03-MenuActivity.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        if (standin.IntercomUnit.startFromProperty()) { // the search goes to the stand-in unit on this machine
            System.setProperty("intercom.search.ipv4", "127.0.0.1");
            System.setProperty("intercom.search.ipv6", "127.0.0.1");
        }
        // Wi-Fi is on unless -Dwifi=off.
        if (!"off".equals(System.getProperty("wifi"))) wifi();
        launch();
        String taps = System.getProperty("taps", "");
        // Taps are split on commas and trimmed, and empty entries are skipped, so a text holding a
        // comma cannot be tapped.
        for (String tap : taps.split(",")) {
            if (!tap.isEmpty()) tap(tap.trim());
        }
        standin.IntercomUnit.stop();
    }

    /**
     * A fresh install, before a test's Application is created: AppPrefs keeps the store of the sandbox's first
     * Application, so what an earlier test stored there goes; and a fresh process, whose local broadcasts reach
     * none of an earlier test's receivers.
     */
    public static void freshInstall() throws Exception {
        if (MyApplication.instance != null) AppPrefs.prefs.edit().clear().commit();
        // LocalBroadcastManager keeps its singleton in this field; nulling it makes the next
        // getInstance() build one with no receivers.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** The phone is on Wi-Fi, as registration with the unit on the LAN needs. */
    public static void wifi() {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A terminal registered through the app: Agree tapped on the licence screen, then what registration stores. */
    public static void registered(String clientId, String termName) {
        // setup() creates, starts and resumes the screen. It stays outside the task list, so
        // follow() never sees it.
        ActivityController<InitLicenseActivity> licence = Robolectric.buildActivity(InitLicenseActivity.class).setup();
        licence.get().findViewById(R.id.agreeButton).performClick();
        licence.pause().stop().destroy();
        AppPrefs.instance.setPref("client_id", clientId);
        AppPrefs.instance.setPref("term_name", termName);
        // Drops what the Agree click started, so the next follow() does not open it.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Starts the launcher activity and follows the app to the first screen that stays. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity of the package; get(0) throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return open(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    /** Does what the tap says (see the class comment), then settles. */
    public void tap(String text) throws Exception {
        touch(text);
        settle();
    }

    /** Does what the tap says, with no time after it. */
    public void touch(String text) throws Exception {
        System.out.println("== tap: " + text);
        // At most 60 × 50 ms = 3 s of real time, ended early once the app has started a screen.
        if (text.equals("wait")) { // a few seconds of real time: peers on sockets answer in real time
            for (int i = 0; i < 60 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } else if (text.startsWith("type:")) { // types into the screen's first text field
            ((EditText) find(top.getWindow().getDecorView(), EditText.class, new ArrayList<>()).get(0)).setText(text.substring(5));
        } else if (text.equals("back")) {
            // roots() lists dialogs first, so index 0 is the topmost dialog, or the screen when
            // none shows.
            View window = roots().get(0); // the key goes to the top dialog, else to the screen
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (text.equals("allow") || text.equals("deny")) {
            answer(text.equals("allow"));
        } else if (text.startsWith("id:")) {
            byId(text.substring(3)).performClick();
        } else if (text.startsWith("ring:")) {
            CloudRelay.ring(Integer.parseInt(text.substring(5)));
        } else if (text.startsWith("hangup:")) {
            CloudRelay.hangUp(CallManager.getInstance().mCallId, Integer.parseInt(text.substring(7)));
        } else if (text.startsWith("push:")) {
            // The file's text becomes the "message" extra, as a data message carries it.
            deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", Files.readString(Path.of(text.substring(5)))));
        } else if (text.equals("notification")) {
            touch(newest());
        } else if (text.equals("home")) {
            background = true;
            // The top screen is paused and stopped but kept on the task.
            if (!task.isEmpty()) down(task.get(task.size() - 1), true);
            // With background set, the launcher is what the system reports as shown.
            systemTasks(task.isEmpty() ? null : top.getComponentName());
        } else if (text.equals("launcher")) {
            // An empty task starts the app anew; a task already in front is left alone.
            if (task.isEmpty()) {
                launch();
            } else if (background) { // the task comes back as it was
                background = false;
                systemTasks(top.getComponentName());
                // onRestart and onStart, then onResume, as a screen brought back from stopped gets
                // them.
                task.get(task.size() - 1).restart().resume();
            }
        } else if (text.equals("network")) {
            wifi();
            // The connectivity change is broadcast only after the network is set, so a receiver
            // reads Wi-Fi.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (text.startsWith("slide:")) { // a finger drags the arrow to the end of its bar
            View arrow = byId(text.substring(6));
            // From one pixel inside the arrow's left edge to a bar's width further: left 10 and
            // bar 300 drag from 11 to 311.
            int x = arrow.getLeft() + 1, to = x + ((View) arrow.getParent()).getWidth();
            arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
            arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 1, 0));
            arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 1, 0));
        } else {
            View view = shown(text);
            // A list row is clicked through its AdapterView, so the list's item listener hears the
            // tap.
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }
    }

    /** The view showing the text, dialogs first; a list is scrolled row by row until the row shows. */
    private View shown(String text) {
        for (View root : roots()) {
            View view = find(root, text);
            if (view != null) return view;
        }
        // Only when no shown view carries the text: each list is scrolled row by row and searched
        // again.
        for (View root : roots()) {
            for (AbsListView list : find(root, AbsListView.class, new ArrayList<>())) {
                for (int i = 0; i < list.getCount(); i++) {
                    list.setSelection(i);
                    // Lets the list lay out the newly selected row before it is searched.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    View view = find(list, text);
                    if (view != null) return view;
                }
            }
        }
        throw new AssertionError("no view shows \"" + text + "\"");
    }

    private View byId(String name) {
        // An unknown name gives id 0, which matches no view, so it ends in the AssertionError
        // below.
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        for (View root : roots()) {
            View view = root.findViewById(id);
            // A hidden view with the same id in another window is passed over.
            if (view != null && view.isShown()) return view;
        }
        throw new AssertionError("no view has the id " + name);
    }

    /** The app's messaging service hears what it receives (a message, a new token): the system starts it with the intent. */
    public void deliver(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The service that handles MESSAGING_EVENT gets every delivery, a NEW_TOKEN intent too, by
        // class name.
        ResolveInfo service = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        // This only queues the start; the next follow() creates the service and runs
        // onStartCommand.
        app.startService(intent.setClassName(app, service.serviceInfo.name));
    }

    /** The newest notification the app shows. */
    public StatusBarNotification newest() {
        StatusBarNotification newest = null;
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            // With >=, of two notifications with the same time, the one listed later wins.
            if (newest == null || n.getNotification().when >= newest.getNotification().when) newest = n;
        }
        return newest;
    }

    /** The user taps the notification: the system sends its content intent and removes an auto-cancel one. */
    public void touch(StatusBarNotification n) throws Exception {
        n.getNotification().contentIntent.send();
        // Only an auto-cancel notification is removed, by the same tag and id it was posted with.
        if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(n.getTag(), n.getId());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user answers the system's permission screen: it grants or refuses, and the asking screen hears the result. */
    public void answer(boolean allow) {
        String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        // A request must be waiting: show() keeps it in asked until it is answered here.
        String[] names = asked.getStringArrayExtra(extra + "NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        // Cleared before the result goes out, so a request that the result itself starts is kept
        // for the next answer.
        Intent request = asked;
        asked = null;
        // RESULT_OK with the names and one result per name, the shape the asking screen reads.
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(extra + "NAMES", names).putExtra(extra + "RESULTS", results));
    }

    /** Runs the main looper (and gives the app's threads time) for a while, following the app, then shows the screen. */
    public void settle() throws Exception {
        // Dialog windows before settling, the screen's own window left out, so new dialogs can be
        // told apart below.
        List<View> dialogs = roots(), came = null;
        if (top != null) dialogs.remove(top.getWindow().getDecorView());
        // The screen is captured when a dialog appears, so a dialog that closes again within the
        // settle still gets its PNG.
        Callable<Void> seen = null; // a dialog that came up, shown to the user if it goes again before the end
        // 8 rounds of 600 ms phone time and 100 ms real time; each new screen on top starts the
        // count again.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(100); // the app's own threads (AsyncTask, Timer) run in real time
            // Set to -1 so the loop's i++ makes it 0: a new screen gets all 8 rounds.
            if (follow()) i = -1; // another screen on top: it settles in turn
            List<View> now = roots();
            if (top != null) now.remove(top.getWindow().getDecorView());
            // A window from the capture is gone, so the capture is written now; otherwise the
            // final screen() shows what is left.
            if (seen != null && !now.containsAll(came)) {
                seen.call();
                seen = null;
            }
            for (View dialog : now) {
                if (!dialogs.contains(dialog) && !texts(dialog, new ArrayList<>()).isEmpty()) { // not a bare spinner
                    seen = look();
                    came = now;
                }
            }
            dialogs = now;
        }
        // The screen as it is at the end.
        screen();
    }

    /**
     * Runs the phone in short steps while peers answer in real time (the phone's clock runs at most as fast as the
     * real one), following the app, until {@code done}.
     */
    public void await(BooleanSupplier done) throws Exception {
        // At most 750 × 20 ms = 15 s. Phone time moves only as far as real time has.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        }
        if (!done.getAsBoolean()) throw new AssertionError("not in time");
    }

    /**
     * What the system does between two moments: it opens each screen the app started, destroys each screen that
     * finished (the one below resuming with its result) and gives a video view that shows its surface. True when
     * another screen is on top.
     */
    public boolean follow() throws Exception {
        // Posted work runs first, so screens and services it starts are in the queues below.
        shadowOf(Looper.getMainLooper()).idle();
        Activity before = top;
        Application app = RuntimeEnvironment.getApplication();
        // Every queued start builds a new service instance and calls onStartCommand with flags 0
        // and start id 1.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                    .create().startCommand(0, 1);
        }
        // Opened in the order the app started them, so the last one ends on top.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) show(next);
        for (ActivityController<? extends Activity> screen : new ArrayList<>(task)) {
            // A finishing screen below the top is destroyed at once; nothing below it resumes.
            if (screen.get() != top && screen.get().isFinishing()) destroy(screen);
        }
        // Top finishing: the one below is restarted, gets the result, then resumes, the order in
        // which the app expects them.
        while (!task.isEmpty() && top.isFinishing()) {
            ActivityController<? extends Activity> finished = task.get(task.size() - 1);
            down(finished, false);
            // When the last screen finishes, top keeps pointing to it; the empty task is what says
            // the app has no screen.
            if (task.size() > 1) {
                ActivityController<? extends Activity> below = task.get(task.size() - 2);
                top = below.get();
                systemTasks(top.getComponentName());
                below.restart();
                Integer code = requestCodes.get(finished.get());
                if (code != null) {
                    shadowOf(top).callOnActivityResult(code, shadowOf(finished.get()).getResultCode(),
                            shadowOf(finished.get()).getResultIntent());
                }
                below.resume();
            }
            destroy(finished);
        }
        if (task.isEmpty()) systemTasks(null);
        // Newly shown surfaces go to MediaHost; one that stops showing is dropped, so showing it
        // again hands it over again.
        for (SurfaceView view : top == null ? List.<SurfaceView>of() : find(top.getWindow().getDecorView(), SurfaceView.class, new ArrayList<>())) {
            if (view.isShown() && surfaces.add(view)) MediaHost.showSurface(view);
        }
        surfaces.removeIf(view -> !view.isShown());
        return top != before;
    }

    /** Pauses the screen if it is resumed, and stops it too if {@code stop}. */
    private static void down(ActivityController<? extends Activity> screen, boolean stop) {
        // The state is read before pausing, so a resumed screen with stop set is paused and then
        // stopped.
        Lifecycle.State state = ((LifecycleOwner) screen.get()).getLifecycle().getCurrentState();
        if (state == Lifecycle.State.RESUMED) screen.pause();
        if (stop && state.isAtLeast(Lifecycle.State.STARTED)) screen.stop();
    }

    private void destroy(ActivityController<? extends Activity> screen) {
        // Pause and stop run first, so onDestroy never comes to a resumed screen.
        down(screen, true);
        screen.destroy();
        task.remove(screen);
        requestCodes.remove(screen.get());
    }

    /**
     * The system's task list: the app's task with this screen on top (none: the app has no task), and on the
     * screen that or, with the app in the background, the launcher.
     */
    private void systemTasks(ComponentName shown) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RecentTaskInfo recent = new ActivityManager.RecentTaskInfo();
        recent.topActivity = shown;
        ActivityManager.AppTask appTask = ShadowAppTask.newInstance();
        shadowOf(appTask).setTaskInfo(recent);
        // No screen: the app lists no task.
        shadowOf(am).setAppTasks(shown == null ? List.of() : List.of(appTask));
        ActivityManager.RunningTaskInfo running = new ActivityManager.RunningTaskInfo();
        // In the background the launcher is the running task's top.
        running.topActivity = shown == null || background ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher") : shown;
        shadowOf(am).setTasks(List.of(running));
    }

    /** Opens what the app started and follows the app to the screen that stays. */
    public Activity open(Intent intent) throws Exception {
        show(intent);
        settle();
        return top;
    }

    /**
     * The system starts the screen that the intent names on the app's task, as its flags and launch mode say: a
     * new one on top, or the new intent to the one that is there. An intent for outside the app is printed; a
     * permission request waits for "allow" or "deny".
     */
    public Activity show(Intent intent) throws Exception {
        Integer requestCode = null;
        // Results started for a result are drained until the entry for this very intent object; a
        // negative code means none was asked.
        for (ShadowActivity.IntentForResult r; top != null && (r = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
            if (r.intent == intent) {
                requestCode = r.requestCode >= 0 ? r.requestCode : null;
                break;
            }
        }
        // No component: a permission request or an intent for another app, neither of which opens
        // a screen of the app.
        if (intent.getComponent() == null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                asked = intent;
                asker = top;
                System.out.println("== the system asks to allow (allow/deny): "
                        + String.join(", ", intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            } else {
                System.out.println("== outside the app: " + intent);
            }
            return top;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        int flags = intent.getFlags();
        // Single top by the intent's flag or by the manifest's launch mode.
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || RuntimeEnvironment.getApplication()
                .getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        ActivityController<? extends Activity> there = null;
        // The last live screen of the class: with CLEAR_TOP anywhere in the task, otherwise only
        // if it is the top.
        for (ActivityController<? extends Activity> screen : task) {
            if (screen.get().getClass() == cls && !screen.get().isFinishing()
                    && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || screen.get() == top)) there = screen;
        }
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && there != null;
        // From the top down: CLEAR_TASK finishes every screen; CLEAR_TOP stops at the one there,
        // which is finished too unless it is single top.
        for (int i = task.size() - 1; i >= 0 && (clearTask || clearTop); i--) { // the whole task, or down to the one there
            Activity screen = task.get(i).get();
            if (!clearTask && screen == there.get() && singleTop) break;
            screen.finish();
            if (!clearTask && screen == there.get()) break;
        }
        // The old top is paused now and stopped only after the new top resumes.
        ActivityController<? extends Activity> below = task.isEmpty() ? null : task.get(task.size() - 1);
        if (below != null) down(below, false);
        background = false; // a started screen brings the task to the front
        systemTasks(intent.getComponent());
        if (there != null && singleTop && !there.get().isFinishing()) { // the one there takes the new intent
            // The old top was only paused, so resume is enough for it; a screen lower down was
            // stopped and needs restart first.
            if (there != below) there.restart();
            there.newIntent(intent);
            there.resume();
            // Moved to the end of the list, which is the top.
            task.remove(there);
            task.add(there);
            top = there.get();
        } else {
            // setup() runs the new screen up to resumed and visible.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            task.add(screen);
            if (requestCode != null) requestCodes.put(screen.get(), requestCode);
            top = screen.get();
            opened.add(top);
        }
        // Stopped only when another screen took the top.
        if (below != null && below.get() != top) down(below, true);
        return top;
    }

    /** Writes a PNG of the top screen (with its dialogs) and prints its visible texts. */
    public void screen() throws Exception {
        look().call();
    }

    /** What the user sees now, kept: the call writes its PNG and prints its texts (and the new notifications). */
    private Callable<Void> look() {
        // No screen to draw: only new notifications are printed.
        if (task.isEmpty() || background) {
            return () -> {
                notified();
                System.out.println("== no screen of the app: the phone's home screen");
                return null;
            };
        }
        View decor = top.getWindow().getDecorView();
        // At least 1 × 1, since a bitmap cannot have a side of 0 before the first layout.
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<String> texts = new ArrayList<>();
        List<View> roots = roots();
        // Drawn backwards, so the screen comes first and each dialog lands over it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            // save/restore keeps a dialog's translation from moving the next window.
            int save = canvas.save();
            if (root != decor) {
                // A half-transparent black layer under each dialog, which is then centred on the
                // screen.
                canvas.drawColor(0x80000000);
                canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
            texts(root, texts);
        }
        if (!surfaces.isEmpty()) {
            texts.add("[decoder: " + MediaHost.framesDecoded + " frames decoded; speaker: " + MediaHost.samplesPlayed + " samples played]");
        }
        String name = top.getClass().getSimpleName();
        // The bitmap and texts are taken now; the file is written only when the call runs.
        return () -> {
            notified();
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, String.format("%02d-%s.png", ++shot, name));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screen " + name + " -> " + png);
            for (String t : texts) System.out.println("   " + t);
            return null;
        };
    }

    /** Prints each notification of the app not printed before. */
    private void notified() {
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            // add() is false for a notification printed before.
            if (notified.add(n.getNotification())) {
                System.out.println("== notification: " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** The activity's window and every dialog shown over it, dialogs last. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) { // the top screen's
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            View window = d.getWindow().getDecorView(); // once, though a restarted screen shows its dialogs again
            // Only dialogs still showing, of the top screen or with no activity as owner; add(0)
            // puts the newest first.
            if (d.isShowing() && (owner == top || !(owner instanceof Activity)) && !roots.contains(window)) roots.add(0, window);
        }
        // The screen's window always comes last.
        if (top != null) roots.add(top.getWindow().getDecorView());
        return roots;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        // The whole text must match exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View clickable = v;
            // Climbs to the nearest clickable view, but stops at a list row, which touch() clicks
            // through its list.
            while (!clickable.isClickable() && clickable.getParent() instanceof View
                    && !(clickable.getParent() instanceof AdapterView)) clickable = (View) clickable.getParent();
            return clickable;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown views of the type in the tree, into {@code out}. */
    private static <T> List<T> find(View v, Class<T> type, List<T> out) {
        // A hidden view hides its whole subtree.
        if (!v.isShown()) return out;
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private static List<String> texts(View v, List<String> out) {
        if (!v.isShown()) return out;
        // Empty texts are not listed, so a window showing no text counts as bare.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
