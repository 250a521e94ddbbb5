package app.util;

import jp.co.ixtevan.josmartphone.R;

public class RingtoneIds {
    /** List of all the ids for the ringtones */
    public static final int[] rawResources = {R.raw.interphone, R.raw.delivery, R.raw.manager, R.raw.room, R.raw.warning};

    /** Gets the ids of the ringtones as an int array */
    public static int[] getRawResources() {
        // Returns a copy, so callers cannot reorder or overwrite the shared array.
        return rawResources.clone();
    }

    /** Name of the custom font file */
    public static String fontFileName = "APN_RodinLatin-M.ttf";

    public static boolean enabled = false;
}
