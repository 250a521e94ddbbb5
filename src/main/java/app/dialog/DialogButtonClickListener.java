package app.dialog;

import android.view.View;

/**
 * Forwards a click on the FAQ button to the FAQ handler of the controller it was built with.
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
