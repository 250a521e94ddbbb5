/*
 * Click listener that sends a view tap to the owning controller's dismiss, which ends any preview
 * and notifies its actions.
 */
package app.dialog;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final ChoiceDialogController owner;

    public DismissClickListener(ChoiceDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
