/*
 * Task that closes an IPAddrInputActivity's loading spinner and then shows an ErrorDialog for code
 * 0304 with the stored detail.
 */
package app.dialog;

import jp.co.ixtevan.josmartphone.IPAddrInputActivity;

public class PassDispErrorRunnable implements Runnable {
    public final IPAddrInputActivity activity;
    public final int code;
    public final String detail;

    public PassDispErrorRunnable(IPAddrInputActivity activity, int code, String detail) {
        this.activity = activity;
        this.code = code;
        this.detail = detail;
    }

    @Override
    public void run() {
        activity.loadingDialog.dismissWhenReady(activity.getSupportFragmentManager());
        // Clears any timeout callback the spinner posted, so it cannot fire after the error is
        // shown.
        activity.loadingDialog.cancelPending();

        // The fragment tag joins 0304, detail and 50; for example, detail 12 gives
        // NOTIFY_PASSDISP_ERROR 0304-12-50.
        ErrorDialog.newInstance(new ErrorDialog.ErrorParams(), "0304", detail, 50, activity)
                .show(activity.getSupportFragmentManager(), "NOTIFY_PASSDISP_ERROR 0304-" + detail + "-" + 50);
    }
}
