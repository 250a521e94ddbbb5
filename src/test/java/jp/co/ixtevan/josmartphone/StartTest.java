/*
 * Launching a new Phone must put LangSetActivity on top, with its language list holding six
 * entries.
 */
package jp.co.ixtevan.josmartphone;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import host.Phone;
import host.PhoneRunner;

@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void freshInstallStartsOnTheLanguageScreen() throws Exception {
        Phone phone = new Phone();
        phone.launch();
        assertEquals(LangSetActivity.class, phone.top.getClass());
        // getCount is the adapter's item count, so all six rows count, whether shown on screen or
        // not.
        assertEquals(6, ((ListView) phone.top.findViewById(R.id.listView)).getCount());
    }
}
