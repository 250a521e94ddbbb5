package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.net.IntercomClient;
import app.prefs.AppPrefs;
import app.util.KeystoreCrypto;
import host.Phone;
import host.PhoneRunner;
import standin.IntercomUnit;

/** Registration against the stand-in intercom unit on 127.0.0.1 (the search is pointed there). */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistFlowTest {
    final Phone phone = new Phone();

    /** The search goes to the unit on 127.0.0.1; its IPv6 tries fail as on a host without wlan0 (nothing is sent). */
    @Before
    public void searchOnLoopback() {
        System.setProperty("intercom.search.ipv4", "127.0.0.1");
        System.setProperty("intercom.search.ipv6", "::1%nosuchif");
    }

    @After
    public void stopUnit() {
        System.clearProperty("relay.input");
        // The client keeps state such as otpPass, which a case reads back, so it is reset before
        // the next case's search.
        IntercomClient.getInstance().reset();
        IntercomUnit.stop();
    }

    /**
     * The same helper writes the unit's input and the relay's input (the relay.input system
     * property). The file is deleted when the JVM exits.
     */
    static String input(String text) throws Exception {
        File file = File.createTempFile("input", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    void unit(String input) throws Exception {
        // The base lines match what the cases assert: sysver 2.0, password 4321 and system type 7
        // in the search case, and "Entrance" refused as a taken name. The case's lines come after
        // them.
        IntercomUnit.start(new File(input("sys=7\nsysver=2.0\notpass=4321\nnames.taken=Entrance\n" + input)));
    }

    void await(BooleanSupplier done) throws Exception {
        phone.await(done);
    }

    /**
     * isInstance also counts subclasses of the screen.
     */
    boolean on(Class<?> screen) {
        return screen.isInstance(phone.top);
    }

    /**
     * Every window root is searched, dialog windows included, not only the top activity's view.
     */
    boolean shows(int text) {
        String s = RuntimeEnvironment.getApplication().getString(text);
        for (View root : phone.roots()) if (shows(root, s)) return true;
        return false;
    }

    /**
     * Depth-first search. A TextView matches only if it is shown (it and all its ancestors
     * visible) and its characters equal s exactly.
     */
    static boolean shows(View v, String s) {
        if (v instanceof TextView && v.isShown() && s.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    /**
     * The text is set directly, without key events, so no input filtering or watchers beyond those
     * on setText take part.
     */
    void type(int field, String text) {
        ((TextView) phone.top.findViewById(field)).setText(text);
    }

    /** Start on the first registration screen, the search runs (spinner) and the password screen opens. */
    void toPasswordScreen() throws Exception {
        // Without wifi the start screen shows the wifi dialog instead of searching, as
        // searchWithoutWifiOrAnswerShowsItsDialog checks.
        Phone.wifi();
        phone.show(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
        // The click plus a single idle lets the spinner be checked while the search still runs.
        // The await then polls until the password screen is on top.
        phone.top.findViewById(R.id.startButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((AppCompatActivity) phone.top).getSupportFragmentManager().findFragmentByTag("SPINNER"));
        await(() -> on(IdEntryActivity.class));
    }

    /** Job 1: the unit answers the search and shows its one-time password over TLS; the password screen opens. */
    @Test
    public void automaticSearchOpensThePasswordScreen() throws Exception {
        unit("");
        toPasswordScreen();
        // sysver, the password and the system type all come from the unit's base input written by
        // unit().
        assertEquals("2.0", phone.top.getIntent().getStringExtra("sysver"));
        assertEquals("4321", IntercomClient.getInstance().otpPass);
        assertEquals(7, AppPrefs.instance.getPref("system_type", 0));
    }

    @Test
    public void searchWithoutWifiOrAnswerShowsItsDialog() throws Exception {
        // Here the unit does not answer. The first Start, before wifi, gives the wifi dialog;
        // after wifi() the search runs and gives the broadcast-failed dialog.
        unit("search.answer=false\n");
        phone.show(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
        phone.tap("Start");
        await(() -> shows(R.string.title_wifi_connected));
        phone.tap("OK");
        Phone.wifi();
        phone.tap("Start");
        await(() -> shows(R.string.title_broadcast_failed));
        phone.tap("OK");
    }

    /** Back on the first screen asks to cancel the registration and close the app; OK closes it. */
    @Test
    public void backThenOkClosesTheApp() throws Exception {
        Activity start = phone.show(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
        phone.tap("back");
        phone.tap("OK");
        assertTrue(start.isDestroyed() && phone.task.isEmpty());
    }

    /** Job 2: checkbox off, the typed address is searched; an invalid or silent address gives its 0304 dialog. */
    @Test
    public void manualAddressOpensThePasswordScreen() throws Exception {
        unit("");
        Phone.wifi();
        phone.show(new Intent(RuntimeEnvironment.getApplication(), RegistStartActivity.class));
        // Tapping the checkbox label turns automatic search off, so Start opens the address
        // screen.
        phone.tap(phone.top.getString(R.string.checkbox_search_intercom));
        phone.tap("Start");
        assertEquals(IPAddrInputActivity.class, phone.top.getClass());
        // Start with the address field empty gives the retry dialog.
        phone.tap("Start");
        await(() -> shows(R.string.title_retry_regist_7));
        phone.tap("OK");
        // Nothing listens on 127.0.0.2. Idling 25 s on the main looper clock moves the app past
        // its wait, and the dialog that appears is the wifi one.
        type(R.id.ipAddrText, "127.0.0.2");
        phone.tap("Start");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        await(() -> shows(R.string.title_wifi_connected));
        phone.tap("OK");
        type(R.id.ipAddrText, "127.0.0.1");
        phone.tap("Start");
        await(() -> on(IdEntryActivity.class));
    }

    /** Job 3: the unit checks the typed password, the relay registers the client (client_id stored encrypted). */
    @Test
    public void passwordRegistersTheClient() throws Exception {
        // The relay is given the same password, 4321, as the unit. unit-0001 appears in this input
        // only in send.topic.
        System.setProperty("relay.input", input("otpass=4321\napi.fqdn=localhost\nroot.ca=CA\nclient.id=phone-0001\n"
                + "server.url=localhost:8883\nclient.cert=C\nclient.key=K\nrecv.topic=t/phone-0001\nsend.topic=t/unit-0001\n"));
        unit("");
        toPasswordScreen();
        // Three tries in order: an empty field gives password_none; 1111 gives auth_failed and
        // stays on the screen; 4321 goes on to the name screen.
        phone.tap("Next");
        await(() -> shows(R.string.title_password_none));
        phone.tap("OK");
        type(R.id.editText, "1111");
        phone.tap("Next");
        await(() -> shows(R.string.title_auth_failed));
        phone.tap("OK");
        assertTrue(on(IdEntryActivity.class));
        type(R.id.editText, "4321");
        phone.tap("Next");
        await(() -> on(RegistTermActivity.class));
        // getPref returns the plain id while the raw preference string differs, which shows the
        // value is stored encrypted.
        assertEquals("phone-0001", AppPrefs.instance.getPref("client_id", ""));
        assertNotEquals("phone-0001", AppPrefs.prefs.getString("client_id", ""));
        assertEquals("unit-0001", AppPrefs.instance.getPref("send_client_id", ""));
    }

    /** What registration stores encrypted: the same client id stored again is stored otherwise; one stored earlier reads. */
    @Test
    public void clientIdIsEncryptedAnewEachTimeAndAnEarlierOneReads() throws Exception {
        // Two writes of the same id give different stored strings, and both read back as the id.
        AppPrefs.instance.setPref("client_id", "phone-0001");
        String stored = AppPrefs.prefs.getString("client_id", "");
        AppPrefs.instance.setPref("client_id", "phone-0001");
        assertNotEquals(stored, AppPrefs.prefs.getString("client_id", ""));
        assertEquals("phone-0001", AppPrefs.instance.getPref("client_id", ""));
        // The value is encrypted with KeystoreCrypto's cipher directly and Base64-encoded without
        // line breaks, the form of a value stored earlier. getPref still decodes it.
        byte[] earlier = KeystoreCrypto.createCipher(Cipher.ENCRYPT_MODE).doFinal("phone-0002".getBytes("UTF-8"));
        AppPrefs.prefs.edit().putString("client_id", Base64.encodeToString(earlier, Base64.NO_WRAP)).commit();
        assertEquals("phone-0002", AppPrefs.instance.getPref("client_id", ""));
    }

    /** Job 4: the unit takes the name; the menu opens with the registration-complete dialog. */
    @Test
    public void terminalNameOpensTheMenu() throws Exception {
        unit("");
        toPasswordScreen();
        // The name screen is opened straight after the search, without entering the password.
        phone.show(new Intent(RuntimeEnvironment.getApplication(), RegistTermActivity.class));
        type(R.id.editText, "Hall");
        phone.tap("Done");
        // Done first asks for confirmation (msg_register); only OK on it sends the name to the
        // unit.
        await(() -> shows(R.string.msg_register));
        phone.tap("OK");
        await(() -> on(MenuActivity.class));
        await(() -> shows(R.string.title_registration_completed));
        assertEquals("Hall", AppPrefs.instance.getPref("term_name", ""));
        phone.tap("OK");
        // After registration complete comes the microphone dialog, since the test has not granted
        // the microphone.
        await(() -> shows(R.string.title_mic_disabled));
        phone.tap("OK");
    }

    @Test
    public void terminalNameRefusedStaysAndCancelGoesBack() throws Exception {
        unit("");
        toPasswordScreen();
        phone.show(new Intent(RuntimeEnvironment.getApplication(), RegistTermActivity.class));
        // Done with no name gives name_none. "Entrance" is in the unit's names.taken, so it gives
        // duplicated_name and the screen stays. Cancel with OK goes back to the start screen.
        phone.tap("Done");
        await(() -> shows(R.string.title_name_none));
        phone.tap("OK");
        type(R.id.editText, "Entrance");
        phone.tap("Done");
        await(() -> shows(R.string.msg_register));
        phone.tap("OK");
        await(() -> shows(R.string.title_duplicated_name));
        phone.tap("OK");
        assertEquals(RegistTermActivity.class, phone.top.getClass());
        phone.tap("Cancel");
        await(() -> shows(R.string.title_registration_cancel));
        phone.tap("OK");
        assertEquals(RegistStartActivity.class, phone.top.getClass());
    }
}
