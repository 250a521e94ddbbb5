/*
 * Delayed task posted by onItemSelected for SETTING and SLIDER; it closes the dialog, then has the
 * shared preference host reopen settings.
 */
package app.dialog;

import jp.co.ixtevan.josmartphone.CustomListPreference;

public class DismissRunnable implements Runnable {
    public final ChoiceDialogController owner;

    public DismissRunnable(ChoiceDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.dismiss();
        ((CustomListPreference) ChoiceDialogController.preferenceHost).openSettingFragment();
    }
}
