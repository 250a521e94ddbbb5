/*
 * Checks that OK on the dialogs that close the app finishes it during first run. Back on the
 * language screen, and Disagree on the licence screen, each followed by OK, leave the screen
 * destroyed and the task empty. After Disagree, the agreement preference stays false.
 */
package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.prefs.AppPrefs;
import host.Phone;
import host.PhoneRunner;

/** OK on the dialogs that say the app will close closes it. */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuitTest {
    private final Phone phone = new Phone();

    @Test
    public void okOnLanguageBackAndLicenceDisagreeClosesTheApp() throws Exception {
        Activity lang = phone.launch();
        phone.tap("back");
        phone.tap("OK");
        assertTrue(lang.isDestroyed() && phone.task.isEmpty());

        phone.launch();
        phone.tap("English");
        phone.tap("OK");
        Activity licence = phone.top;
        phone.tap("Disagree");
        phone.tap("OK");
        assertTrue(licence.isDestroyed() && phone.task.isEmpty());
        assertEquals(false, AppPrefs.instance.getPref("agreement", false));
    }
}
