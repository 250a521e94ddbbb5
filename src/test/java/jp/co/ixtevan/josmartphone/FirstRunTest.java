/*
 * Walks the first-run screens as a user does: the splash's routing and push URL, the language
 * choice, the licence and the EULA, launching and tapping by visible text through Phone. The
 * splash checks build the activity directly and read the intents it started, while the other steps
 * go through phone.launch, so later screens depend on the preferences earlier taps stored in the
 * same test. dialog, radio and raw read back what the user would see.
 */
package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import app.prefs.AppPrefs;
import host.Phone;
import host.PhoneRunner;

/** The first-run screens, from the launcher to the registration start, tapped as a user taps them. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {
    private final Phone phone = new Phone();

    @Test
    public void splashRoutesByWhatIsSetUpAndOpensThePushUrlAfterTheNextScreen() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // 500 ms of looper time pass before the started intents are read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent().putExtra("pushURL", "http://127.0.0.1/notice")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent view = app.getNextStartedActivity(); // the last one started: over the next screen
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/notice", view.getDataString());
        // With nothing set up, the next screen is the language choice, and the splash finishes
        // itself.
        assertEquals(LangSetActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        phone.launch();
        phone.tap("English");
        phone.tap("OK");
        phone.tap("Agree");
        AppPrefs.instance.setPref("initial_language", true); // what the registration stores, with these two
        // With the language stored and the licence agreed, a launch goes to the EULA screen.
        assertEquals(EulaConfActivity.class, phone.launch().getClass());
        // With client_id and term_name as well, the splash routes to the menu and asks it to
        // request room data.
        AppPrefs.instance.setPref("client_id", "client-1");
        AppPrefs.instance.setPref("term_name", "phone");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent menu = app.getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("RequestRoomData", false));
    }

    @Test
    public void languageIsSavedOnlyOnOk() throws Exception {
        LangSetActivity lang = (LangSetActivity) phone.launch();
        phone.tap("English");
        // After Cancel the activity's own window is on top again, so dialog() gives "".
        assertEquals("Change language: Change the app language to the selected one? [Cancel] [OK]", dialog());
        phone.tap("Cancel");
        assertEquals("", dialog());
        // Nothing is stored and the English row stays unchecked until OK.
        assertFalse(AppPrefs.prefs.contains("language"));
        assertFalse(radio(lang, 0));

        phone.tap("French");
        phone.tap("OK");
        assertEquals("fr", AppPrefs.instance.getPref("language", "none"));
        // French, row 1, is checked only after OK, and the licence screen follows.
        assertTrue(radio(lang, 1));
        assertFalse(radio(lang, 0));
        assertEquals(InitLicenseActivity.class, phone.top.getClass());
    }

    @Test
    public void licenceGoesOnOnlyOnAgreeAndTheAgreementStays() throws Exception {
        phone.launch();
        phone.tap("English");
        phone.tap("OK");
        InitLicenseActivity licence = (InitLicenseActivity) phone.top;
        assertEquals(raw(R.raw.license_en), licence.licenseText.getText().toString());
        phone.tap("Agree");
        assertEquals(EulaConfActivity.class, phone.top.getClass());
        phone.launch(); // the next start asks for the language again, then skips the licence
        phone.tap("Italian");
        phone.tap("OK");
        assertEquals(EulaConfActivity.class, phone.top.getClass());
    }

    @Test
    public void eulaNextOpensTheRegistrationStart() throws Exception {
        phone.launch();
        phone.tap("English");
        phone.tap("OK");
        phone.tap("Agree");
        EulaConfActivity eula = (EulaConfActivity) phone.top;
        assertEquals(raw(R.raw.eula_en), ((TextView) eula.findViewById(R.id.textView)).getText().toString());
        phone.tap("Next");
        assertEquals(RegistStartActivity.class, phone.top.getClass());
    }

    /** The dialog on top as the user reads it: "title: message [buttons]"; "" when none shows. */
    private String dialog() {
        // The first root is taken as the top window; when it is the activity's own decor view, no
        // dialog shows.
        View d = phone.roots().get(0);
        if (d == phone.top.getWindow().getDecorView()) return "";
        StringBuilder s = new StringBuilder().append(((TextView) d.findViewById(R.id.dialogTitle)).getText())
                .append(": ").append(((TextView) d.findViewById(R.id.dialogMessage)).getText());
        for (int id : new int[] {R.id.dialogCancelButton, R.id.dialogOKButton}) {
            // Only buttons that are shown are listed, Cancel before OK.
            if (d.findViewById(id).isShown()) s.append(" [").append(((TextView) d.findViewById(id)).getText()).append("]");
        }
        return s.toString();
    }

    private static boolean radio(LangSetActivity lang, int row) {
        ListView list = lang.findViewById(R.id.listView);
        // getChildAt indexes the rows the list has laid out.
        return ((RadioButton) list.getChildAt(row).findViewById(R.id.radioButton)).isChecked();
    }

    private String raw(int id) throws Exception {
        // Reads the raw resource as UTF-8 and trims it before it is compared with the text on
        // screen.
        return new String(phone.top.getResources().openRawResource(id).readAllBytes(), StandardCharsets.UTF_8).trim();
    }
}
