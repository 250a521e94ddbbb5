/*
 * Click listener for the positive button; it runs ChoiceDialogController.confirm, which saves a
 * ringtone choice when relevant and notifies onConfirmed.
 */
package app.dialog;

import android.view.View;

public class PrimaryActionClickListener implements View.OnClickListener {
    public final ChoiceDialogController owner;

    public PrimaryActionClickListener(ChoiceDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ChoiceDialogController.confirm(owner);
    }
}
