package app.dialog;

import android.view.View;

/**
 * Forwards a button click to the controller's primary-click handler for the dialog it was built
 * with.
 */
public class DialogButtonClickListener implements View.OnClickListener {
    public final ChoiceDialogController dialog;

    public DialogButtonClickListener(ChoiceDialogController dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ChoiceDialogController.openFaq(dialog);
    }
}
