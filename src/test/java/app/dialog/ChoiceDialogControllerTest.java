package app.dialog;

import static jp.co.ixtevan.josmartphone.SettingTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.prefs.AppPrefs;
import host.Phone;
import host.PhoneRunner;
import jp.co.ixtevan.josmartphone.CustomListPreference;
import jp.co.ixtevan.josmartphone.R;
import jp.co.ixtevan.josmartphone.SettingTest;

@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoiceDialogControllerTest {
    final Phone phone = new Phone();

    /**
     * Every test starts from a fresh install: prefs emptied and no receiver of an earlier test
     * left to hear local broadcasts.
     */
    @Before
    public void fresh() throws Exception {
        SettingTest.freshInstall();
        settings(phone);
    }

    /** Index (ringtone) and true/false (slider) lists reopen with the stored choice ticked. */
    @Test
    public void reopenedListsTickTheStoredChoice() throws Exception {
        phone.tap("Ringtone");
        phone.touch("Manager");
        phone.tap("OK");
        phone.tap("Ringtone");
        // The ringtone keeps the index of the row picked before OK, so reopening must tick that
        // row and no other.
        assertTicked(2);
        phone.tap("Cancel");
        phone.tap("Option output slider");
        phone.touch("Hide");
        phone.settle();
        phone.tap("Option output slider");
        // The slider stores true/false, yet reopening must still tick exactly one row, the one for
        // the stored value.
        assertTicked(1);
        phone.tap("Cancel");
    }

    /** Cancel stops a preview, speakerphone off, stores nothing; OK with no row tapped keeps the tone. */
    @Test
    public void ringtoneCancelAndUntouchedOk() throws Exception {
        phone.tap("Ringtone");
        phone.touch("Warning");
        // Taken while the dialog is up, so its player can still be checked once Cancel has closed
        // the dialog.
        ChoiceDialogController controller = CustomListPreference.listDialog.dialogController;
        phone.tap("Cancel");
        // A null player means the preview started by touching a row was stopped by Cancel.
        assertNull(controller.player);
        assertFalse(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).isSpeakerphoneOn());
        // The default 0 is also the fresh-install value, so 0 here means Cancel stored nothing.
        assertEquals(0, AppPrefs.instance.getPref("intercom_sound", 0));
        phone.tap("Ringtone");
        phone.tap("OK");
        assertEquals(0, AppPrefs.instance.getPref("intercom_sound", 0));
        // OK with no row touched still closes the dialog.
        assertFalse(CustomListPreference.listDialog.isAdded());
    }

    /** A ticked "don't show again" box turns the background-start prompt off, on OK and Cancel. */
    @Test
    public void tickedBoxTurnsThePromptOff() throws Exception {
        // Each round sets the flag back to true first, so the Cancel round cannot pass on what the
        // OK round stored.
        for (String button : new String[] {"OK", "Cancel"}) {
            AppPrefs.instance.setPref("START_ACTIVITY_IN_BACK_GROUND_CHECK", true);
            MessageDialog.Params params = new MessageDialog.Params();
            params.checkBoxText = "Do not show again";
            params.okText = "OK";
            params.cancelText = "Cancel";
            params.layoutMode = ChoiceDialogController.DialogType.NORMAL;
            MessageDialog dialog = MessageDialog.newInstance(params);
            dialog.show(((androidx.fragment.app.FragmentActivity) phone.top).getSupportFragmentManager(), "PROMPT");
            // The fragment is added on the main looper, so getDialog() has a window to search only
            // after settling.
            phone.settle();
            ((CheckBox) dialog.getDialog().findViewById(R.id.dialog_check)).setChecked(true);
            phone.tap(button);
            // The button is the assertion message, so a failure names the round.
            assertEquals(button, false, AppPrefs.instance.getPref("START_ACTIVITY_IN_BACK_GROUND_CHECK", true));
        }
    }

    /** An error dialog for a screen that another one covers is not added; the next error dialog shows. */
    @Test
    public void errorDialogForACoveredScreenLetsTheNextOneShow() throws Exception {
        FragmentActivity settings = (FragmentActivity) phone.top;
        phone.tap("Registration information");
        // Shown on the settings screen's manager after another screen has covered it: this dialog
        // must not block the next.
        ErrorDialog.newInstance(new ErrorDialog.ErrorParams(), "0303", "00000", 1, null).show(settings.getSupportFragmentManager(), "WIFI");
        phone.settle();
        FragmentManager manager = ((FragmentActivity) phone.top).getSupportFragmentManager();
        // Shown on the manager of the screen now on top.
        ErrorDialog.newInstance(new ErrorDialog.ErrorParams(), "0303", "00000", 2, null).show(manager, "BROADCAST");
        phone.settle();
        assertTrue(((ErrorDialog) manager.findFragmentByTag("BROADCAST")).getDialog().isShowing());
    }

    /**
     * A message dialog not added because its screen went to the background meanwhile gives back its claim: the next
     * dialog, once shown, gives way to one of higher priority.
     */
    @Test
    public void messageDialogLostToTheBackgroundLetsTheNextOnesTakeTurns() throws Exception {
        FragmentManager manager = ((FragmentActivity) phone.top).getSupportFragmentManager();
        MessageDialog.newInstance(message("First")).show(manager, "FIRST");
        Thread.sleep(500); // the app is in the foreground, the add waits for the main thread: home comes first
        phone.tap("home");
        phone.tap("launcher");
        MessageDialog second = MessageDialog.newInstance(message("Second"));
        second.show(manager, "SECOND");
        phone.settle();
        // HIGH priority: the third dialog must take the place of the one already shown.
        MessageDialog.newInstance(message("Third")).showDialog(manager, "THIRD", null, MessageDialog.Priority.HIGH);
        phone.settle();
        // The second dialog gave way to the third.
        assertFalse(second.isAdded());
        phone.tap("OK");
    }

    static MessageDialog.Params message(String title) {
        MessageDialog.Params params = new MessageDialog.Params();
        params.title = title;
        params.okText = "OK";
        params.layoutMode = ChoiceDialogController.DialogType.NORMAL;
        return params;
    }

    /**
     * Exactly one row may be ticked: every other row must be unticked.
     */
    void assertTicked(int row) {
        ChoiceDialogController controller = CustomListPreference.listDialog.dialogController;
        for (int i = 0; i < controller.adapter.getCount(); i++) {
            assertEquals(i == row, controller.adapter.getItemAt(i).checked);
        }
    }
}
