/*
 * Task that registers this client for a certificate in two native steps: it sets the system type
 * from the system_type preference (default 1000), then sets the root CA and sends
 * cert_password_req to the base URL plus /registClient with IntercomClient's one-time password. A
 * nonzero return at either step hides the loading view, cancels pending spinner callbacks and
 * shows an ErrorDialog; detail 70002 marks the system-type step and 70001 the certificate request.
 * Success shows nothing here.
 */
package app.dialog;

import app.util.AppUtils;
import jp.co.ixtevan.aiacclibjni.AiacclibModule;
import jp.co.ixtevan.josmartphone.IdEntryActivity;
import app.net.IntercomClient;
import app.prefs.AppPrefs;

public class RegisterClientRunnable implements Runnable {
    public final IdEntryActivity activity;

    public RegisterClientRunnable(IdEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String certURL = AppUtils.getBaseUrl();
        String certParam = "/registClient";
        String fullURL = certURL + certParam;

        String otpPass = IntercomClient.getInstance().otpPass;

        ErrorDialog.ErrorParams errorParams = new ErrorDialog.ErrorParams();
        short ret;

        ret = AiacclibModule.getInstance().set_sysType_prm((Integer) AppPrefs.instance.getPref("system_type", 1000));
        if (ret != 0) {
            IdEntryActivity.hideLoading(activity);

            activity.loadingDialog.cancelPending();
            // Example: a return of 5 gives the tag NOTIFY_PASS_AUTH_ERROR 0301-70002-5.
            ErrorDialog.newInstance(errorParams, "0301", "70002", ret, activity)
                    .show(activity.getSupportFragmentManager(), "NOTIFY_PASS_AUTH_ERROR 0301-70002-" + String.valueOf(ret));
        } else {
            AiacclibModule.getInstance().set_rootCA_prm(AppUtils.getRootCA());
            short cert_type = 1;
            ret = AiacclibModule.getInstance().cert_password_req(fullURL, otpPass, cert_type, activity.systemVersion);
            if (ret != 0) {
                IdEntryActivity.hideLoading(activity);
                activity.loadingDialog.cancelPending();
                // This branch runs only when the system type was accepted, so its 70001 tag names
                // the certificate request as the failing step.
                ErrorDialog.newInstance(errorParams, "0301", "70001", ret, activity)
                        .show(activity.getSupportFragmentManager(), "NOTIFY_PASS_AUTH_ERROR 0301-70001-" + String.valueOf(ret));
            }
        }
    }
}
