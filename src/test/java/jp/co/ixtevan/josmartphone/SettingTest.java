/*
 * Tests the settings screen reached from the menu. settings(phone) opens Menu, then Settings, and
 * summary() scrolls the preference list to read a row's summary. Choices are made in the list
 * dialog held in CustomListPreference.listDialog. register() walks first run up to Agree and
 * stores a client id and terminal name. In the cases that call it, changed settings are written to
 * the database under "/JOスマホ/" plus that id, keyed by Japanese labels with English values. Before
 * each case, AsyncTask work is made to run inline.
 */
package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.prefs.AppPrefs;
import app.util.DateFormatter;
import host.Phone;
import host.PhoneRunner;

@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {
    final Phone phone = new Phone();

    @Before
    public void fresh() {
        freshInstall();
    }

    /** Dialogs are added without a thread race. */
    public static void freshInstall() {
        // Runnable::run makes each AsyncTask run on the thread that starts it, so its dialog is
        // added before the tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void ringtonePlaysOnTheSpeakerAndOkStoresIt() throws Exception {
        settings(phone);
        phone.tap("Ringtone");
        // Touching a choice previews it: the speaker turns on and the player loads that ringtone's
        // raw resource, here R.raw.delivery.
        phone.touch("Delivery");
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.raw.delivery, shadowOf(CustomListPreference.listDialog.dialogController.player).getSourceResId());
        phone.touch("Room");
        phone.tap("OK");
        // The ringtone is stored as the number 3 for Room. Closing with OK also turns the speaker
        // off again.
        assertEquals(3, AppPrefs.instance.getPref("intercom_sound", 0));
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals("Room", summary("Ringtone"));
    }

    @Test
    public void sliderIsStoredAndTheDialogClosesAfter300ms() throws Exception {
        settings(phone);
        phone.tap("Unlock slider");
        // The choice is stored as soon as it is touched. The dialog is still added at 250 ms and
        // gone at 350 ms, which brackets a 300 ms close.
        phone.touch("Hide");
        assertEquals(false, AppPrefs.instance.getPref("slider_unlock", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(CustomListPreference.listDialog.isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(CustomListPreference.listDialog.isAdded());
        phone.settle();
        assertEquals("Hide", summary("Unlock slider"));
    }

    @Test
    public void dateFormatIsStoredAndDatesFollowIt() throws Exception {
        settings(phone);
        phone.tap("Date format");
        phone.tap("Day Month Year 24h");
        assertEquals(3, AppPrefs.instance.getPref("date_format", 0));
        assertFalse(CustomListPreference.listDialog.isAdded());
        assertEquals("Day Month Year 24h", summary("Date format"));
        // GregorianCalendar months start at 0, so (2024, 2, 5, 14, 7) is 5 March 14:07. With
        // format 3 it reads "05 Mar 2024 14:07".
        assertEquals("05 Mar 2024 14:07", DateFormatter.instance.formatDate(new GregorianCalendar(2024, 2, 5, 14, 7).getTime()));
    }

    @Test
    public void languageScreenOpensAndSettingsComeBackInTheNewLanguage() throws Exception {
        // register() comes first so the client id C0FFEE gives the database path checked at the
        // end.
        register();
        Activity settings = settings(phone);
        assertEquals("English", summary("Language"));
        phone.tap("Language");
        assertEquals(LangSetActivity.class, phone.top.getClass());
        phone.tap("French");
        phone.tap("OK");
        // Up from the language screen finishes the old settings screen and shows a new one in
        // French. The locale's language code becomes "fr", while the stored value is the label
        // "French".
        shadowOf(phone.top).clickMenuItem(android.R.id.home);
        phone.settle();
        assertTrue(settings.isFinishing());
        assertEquals(SettingActivity.class, phone.top.getClass());
        assertEquals("fr", phone.top.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("French", summary("Language"));
        phone.screen();
        assertEquals("French", FirebaseDatabase.getInstance().values.get("/JOスマホ/C0FFEE/言語設定"));
    }

    @Test
    public void infoAndLicenceScreensOpenAndUpReturns() throws Exception {
        register();
        Activity settings = settings(phone);
        // Each pair is a row title and text expected on the screen it opens. "Kitchen" is the
        // terminal name stored by register().
        String[][] rows = {{"Registration information", "Kitchen\nApp version\n1.0"}, {"Instruction manual", "Home page"},
                {"End user license agreement", "text for the end user license"}, {"License agreement", "text for the license agreement"},
                {"Software licenses", "text for the licenses of the software"}};
        for (String[] r : rows) {
            phone.tap(r[0]);
            assertTrue(r[0], text(phone.top.getWindow().getDecorView()).contains(r[1]));
            shadowOf(phone.top).clickMenuItem(android.R.id.home);
            phone.settle();
            // assertSame shows that Up returns to the same settings instance rather than a new
            // one.
            assertSame(r[0], settings, phone.top);
        }
    }

    @Test
    public void registeredSettingsGoToTheCloudUnderTheirLabels() throws Exception {
        register();
        settings(phone);
        phone.tap("Ringtone");
        phone.touch("Warning");
        phone.tap("OK");
        phone.tap("Option output slider");
        phone.tap("Hide");
        String at = "/JOスマホ/C0FFEE/";
        assertEquals("Warning", FirebaseDatabase.getInstance().values.get(at + "着信音設定"));
        assertEquals("Hide", FirebaseDatabase.getInstance().values.get(at + "オプション出力"));
        assertEquals("en", Locale.getDefault().getLanguage()); // the Japanese labels leave the app's locale alone
    }

    /** First run up to Agree on the licence, then what registration stores. */
    void register() throws Exception {
        // Only the first-run screens are walked. The id and name a registration would store are
        // then written directly.
        phone.launch();
        phone.tap("English");
        phone.tap("OK");
        phone.tap("Agree");
        AppPrefs.instance.setPref("client_id", "C0FFEE");
        AppPrefs.instance.setPref("term_name", "Kitchen");
    }

    /** Opens settings from the menu. */
    public static Activity settings(Phone phone) throws Exception {
        phone.show(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class).putExtra("RequestRoomData", false));
        phone.tap("Settings");
        return phone.top;
    }

    /** The row's shown summary, once scrolled into view. */
    String summary(String title) {
        // The first shown ListView in the window is taken as the preference list.
        ListView list = lists(phone.top.getWindow().getDecorView(), new ArrayList<>()).get(0);
        int i = 0;
        while (!title.contentEquals(((Preference) list.getItemAtPosition(i)).getTitle())) i++;
        // Selecting the row and then idling lays it out on screen. Its child index is its position
        // minus the first visible position.
        list.setSelection(i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView s = list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(android.R.id.summary);
        // null means the row has no summary shown.
        return s.isShown() ? s.getText().toString() : null;
    }

    /**
     * Depth-first; only shown ListViews are collected, in view-tree order.
     */
    static List<ListView> lists(View v, List<ListView> out) {
        if (v instanceof ListView && v.isShown()) out.add((ListView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Joins the text of every TextView under v, each followed by a newline, without checking
     * visibility. The contains checks at 793 depend on that newline, as in "Kitchen\nApp
     * version\n1.0".
     */
    static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
