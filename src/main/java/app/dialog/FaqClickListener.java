/*
 * Click listener that opens the FAQ page via ChoiceDialogController.openFaq, which then reports
 * onFaqOpened to the owner's actions.
 */
package app.dialog;

import android.view.View;

public class FaqClickListener implements View.OnClickListener {
    public final ChoiceDialogController owner;

    public FaqClickListener(ChoiceDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ChoiceDialogController.openFaq(owner);
    }
}
