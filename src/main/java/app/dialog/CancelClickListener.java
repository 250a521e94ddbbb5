/*
 * Click listener that closes the owning choice dialog through its dismiss method, which may also
 * stop a ringtone preview.
 */
package app.dialog;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final ChoiceDialogController owner;

    public CancelClickListener(ChoiceDialogController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
