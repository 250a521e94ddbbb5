package app.dialog;

/**
 * Dismisses the spinner dialog through dismissWhenReady; code is stored but not used.
 */
public class SpinnerTimeoutTask implements Runnable {
    public final SpinnerDialogFragment dialog;
    public final int code;
    public final androidx.fragment.app.FragmentManager fragmentManager;

    public SpinnerTimeoutTask(SpinnerDialogFragment dialog, int code, androidx.fragment.app.FragmentManager fragmentManager) {
        this.dialog = dialog;
        this.code = code;
        this.fragmentManager = fragmentManager;
    }

    /**
     * dismissWhenReady receives the manager captured at construction, not whatever manager is
     * current when this runs.
     */
    public void run() {
        dialog.dismissWhenReady(fragmentManager);
    }
}
