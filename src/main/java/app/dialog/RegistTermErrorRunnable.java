/*
 * Closes the activity's loading dialog, resets its intercom client and shows an error dialog with
 * default params.
 */
package app.dialog;

import jp.co.ixtevan.josmartphone.RegistTermActivity;

public class RegistTermErrorRunnable implements Runnable {
    public final RegistTermActivity activity;
    public final int code;

    public RegistTermErrorRunnable(RegistTermActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {

        activity.loadingDialog.dismissWhenReady(activity.getSupportFragmentManager());
        ErrorDialog.ErrorParams config = new ErrorDialog.ErrorParams();
        activity.intercomClient.reset();
        // The tag joins the fixed prefix with the same three values, giving NOTIFY_TERMNAME_ERROR
        // 0302-11005-50.
        ErrorDialog.newInstance(config, "0302", "11005", 50, this.activity)
                .show(this.activity.getSupportFragmentManager(), "NOTIFY_TERMNAME_ERROR 0302-11005-" + String.valueOf(50));
    }
}
