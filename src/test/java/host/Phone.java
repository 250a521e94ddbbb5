package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixtevan.josmartphone.InitLicenseActivity;
import jp.co.ixtevan.josmartphone.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.prefs.AppPrefs;
import jp.co.ixtevan.josmartphone.MyApplication;

/**
 * The app's host: starts the app as a phone would (Robolectric creates MyApplication from the manifest and
 * launches the MAIN/LAUNCHER activity), follows each activity the app starts, and for every screen it lands on
 * writes a PNG to target/screens and prints the visible texts. -Dtaps="text,text,back" taps the views with those
 * texts (or presses Back) one after the other;
 * "type:text" types into the screen's first text field and "wait" lets a few seconds of real time pass.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    public Activity top;
    private int shot;

    @Test
    public void start() throws Exception {
        if (standin.IntercomUnit.startFromProperty()) { // the search goes to the stand-in unit on this machine
            System.setProperty("intercom.search.ipv4", "127.0.0.1");
            System.setProperty("intercom.search.ipv6", "127.0.0.1");
        }
        if (!"off".equals(System.getProperty("wifi"))) wifi();
        launch();
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            if (!tap.isEmpty()) tap(tap.trim());
        }
        standin.IntercomUnit.stop();
    }

    /**
     * A fresh install, before a test's Application is created: AppPrefs keeps the store of the sandbox's first
     * Application, so what an earlier test stored there goes.
     */
    public static void freshInstall() {
        if (MyApplication.instance != null) AppPrefs.prefs.edit().clear().commit();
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
        ActivityController<InitLicenseActivity> licence = Robolectric.buildActivity(InitLicenseActivity.class).setup();
        licence.get().findViewById(R.id.agreeButton).performClick();
        licence.pause().stop().destroy();
        AppPrefs.instance.setPref("client_id", clientId);
        AppPrefs.instance.setPref("term_name", termName);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Starts the launcher activity and follows the app to the first screen that stays. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        open(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
        return top;
    }

    /** Taps the visible view whose text is {@code text} (dialogs first), or presses Back for "back". */
    public void tap(String text) throws Exception {
        System.out.println("== tap: " + text);
        if (text.equals("wait")) { // a few seconds of real time: peers on sockets answer in real time
            for (int i = 0; i < 60 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } else if (text.startsWith("type:")) { // types into the screen's first text field
            ((EditText) find(top.getWindow().getDecorView(), EditText.class)).setText(text.substring(5));
        } else if (text.equals("back")) {
            View window = roots().get(0); // the key goes to the top dialog, else to the screen
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            View view = null;
            for (View root : roots()) {
                view = find(root, text);
                if (view != null) break;
            }
            if (view == null) throw new AssertionError("no view shows \"" + text + "\"");
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        }
        settle();
    }

    /** Runs the main looper (and gives the app's threads time) for a while, then opens each activity the app started. */
    public void settle() throws Exception {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            Thread.sleep(100); // the app's own threads (AsyncTask, Timer) run in real time
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
                return;
            }
        }
        screen();
    }

    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("== outside the app: " + intent);
            settle();
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        top = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
    }

    /** Writes a PNG of the top screen (with its dialogs) and prints its visible texts. */
    public void screen() throws Exception {
        View decor = top.getWindow().getDecorView();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<String> texts = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            int save = canvas.save();
            if (root != decor) {
                canvas.drawColor(0x80000000);
                canvas.translate((w - root.getWidth()) / 2f, (h - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restoreToCount(save);
            texts(root, texts);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, top.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + top.getClass().getSimpleName() + " -> " + png);
        for (String t : texts) System.out.println("   " + t);
    }

    /** The activity's window and every dialog shown over it, dialogs last. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) roots.add(0, d.getWindow().getDecorView());
        }
        roots.add(top.getWindow().getDecorView());
        return roots;
    }

    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View clickable = v;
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

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
