/*
 * Click listener for a second confirming button; it runs the same ChoiceDialogController.confirm
 * path as PrimaryActionClickListener.
 */
package app.dialog;

import android.view.View;

public class SecondaryConfirmClickListener implements View.OnClickListener {
    public final ChoiceDialogController owner;

    public SecondaryConfirmClickListener(ChoiceDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ChoiceDialogController.confirm(owner);
    }
}
