package app.dialog;

import jp.co.ixtevan.josmartphone.CustomListPreference;

/**
 * Closes the controller, then opens the setting fragment of the static preferenceHost, which must
 * be a CustomListPreference.
 */
public class ReloadTask implements java.lang.Runnable {

    public final ChoiceDialogController dialog;

    public ReloadTask(ChoiceDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        ((CustomListPreference) ChoiceDialogController.preferenceHost).openSettingFragment();
    }
}
