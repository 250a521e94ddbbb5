/*
 * Retained, non-cancelable loading spinner shown as a dialog fragment under the tag SPINNER.
 * showSpinner adds it once, marks it busy and may post a timeout callback on the main-thread
 * handler. dismissWhenReady waits for the fragment to appear in the manager, then polls in the
 * background until the app is in the foreground before dismissing it and clearing busy. The
 * activity's orientation is locked in onActivityCreated and restored at dismiss. When callback is
 * set, onActivityCreated also resumes a CallActivity's setup and checks the microphone permission.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.settings.CloudReporter;
import jp.co.ixtevan.josmartphone.CallActivity;
import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.R;

public class SpinnerDialogFragment extends androidx.fragment.app.DialogFragment {

    public static final String TAG = SpinnerDialogFragment.class.getSimpleName();
    /**
     * Built once in onCreateDialog and reused; getDialog returns this field and onDestroy clears
     * it.
     */
    public Dialog dialog = null;
    /**
     * When set it must be a CallActivity, since onActivityCreated casts it.
     */
    public SpinnerHost callback;
    /**
     * Holds the showSpinner timeout; cancelPending empties it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True from showSpinner until a dismiss completes, the lookup retries run out or the fragment
     * detaches; showSpinner while busy only resets the timeout.
     */
    public boolean busy = false;
    /**
     * Background wait for the foreground; while one is running, dismissWhenReady starts no other.
     */
    public AsyncTask<Void, Void, Void> pollTask;
    /**
     * Counts 100 ms lookups for the SPINNER fragment; reset after a dismiss or after 10 tries.
     */
    public int retryCount = 0;
    /**
     * Orientation to restore on unlock; portrait is the fallback when unlock comes without a prior
     * lock.
     */
    public int savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public interface SpinnerHost {
    }

    /**
     * true saves the current requested orientation and locks it; false restores the saved one and
     * resets the saved value to portrait. A null activity does nothing, and a null flg throws when
     * unboxed.
     */
    public final void lockOrientation(Activity context, Boolean flg) {
        if (context == null) {
            return;
        }

        if (flg) {
            savedOrientation = context.getRequestedOrientation();
            context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            context.setRequestedOrientation(savedOrientation);
            savedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * If busy, pending callbacks are cleared; otherwise the fragment is added under SPINNER unless
     * already added. A timeout of 0 or less posts nothing. commit is asynchronous, so the fragment
     * may not be findable at once; dismissWhenReady allows for this by retrying.
     */
    public void showSpinner(androidx.fragment.app.FragmentManager manager, Runnable callback, int timeout) {
        if (null == manager) {
            return;
        }

        if (busy) {
            cancelPending(); // cancel pending callbacks
        } else {
            busy = true;

            if (!isAdded()) {
                androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, "SPINNER");
                transaction.commit();
            } else {
                cancelPending();
            }
        }

        if (timeout > 0) {
            handler.postDelayed(callback, timeout);
        }
    }

    /**
     * Coordinate dismiss requests via handler
     */
    public void dismissWhenReady(final androidx.fragment.app.FragmentManager manager) {
        if (null == manager) {
            return;
        }

        // When not busy there is no spinner to close, so the call does nothing.
        if (busy) {
            // Until the SPINNER fragment is found, retry every 100 ms up to 10 times, about one
            // second, then clear busy without dismissing anything.
            Fragment spinnerFragment = manager.findFragmentByTag("SPINNER");
            if (null == spinnerFragment || (!(spinnerFragment instanceof SpinnerDialogFragment))) {
                if (retryCount < 10) {
                    // This handler is not the field, so cancelPending does not stop a pending
                    // retry.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            dismissWhenReady(manager);
                        }
                    }, 100);
                } else {
                    // give up after 10 retries and reset
                    retryCount = 0;
                    busy = false;
                }
                return;
            }

            if ((null != pollTask) && (pollTask.getStatus() == AsyncTask.Status.RUNNING)) {
                return; // already polling
            }

            // doInBackground sleeps in 500 ms steps until MyApplication reports foreground;
            // onPostExecute then runs on the main thread to restore orientation, dismiss the found
            // fragment through onDismiss with its dialog, drop callbacks and reset state.
            pollTask = new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... params) {
                    // poll until we are back in the foreground so we can safely dismiss the fragment
                    while (!MyApplication.isInForeground()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // An interrupt is reported, but the loop keeps waiting for the
                            // foreground.
                            e.printStackTrace();
                            CloudReporter.reportException(e);
                        }
                    }

                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    try {
                        // dismiss dialog
                        Fragment spinnerFragment = manager.findFragmentByTag("SPINNER");
                        // Orientation is restored on this fragment's activity even when the lookup
                        // finds no fragment.
                        lockOrientation(getActivity(), false);
                        if (null != spinnerFragment && (spinnerFragment instanceof SpinnerDialogFragment)) {
                            ((SpinnerDialogFragment) spinnerFragment).onDismiss(((SpinnerDialogFragment) spinnerFragment).dialog);
                        }

                        cancelPending();

                        // reset state
                        retryCount = 0;
                        busy = false;
                    } catch (java.lang.IllegalStateException tr) {
                        CloudReporter.reportException(tr);
                    }
                }
            };

            pollTask.execute();
        }

    }

    /**
     * Removes every callback and message on the field handler, which covers the showSpinner
     * timeout but not the dismiss retries.
     */
    public final void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Dialog getDialog() {
        return this.dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != getActivity()) {
            lockOrientation(getActivity(), true);
        }

        if (null != callback) {
            CallActivity activity = (CallActivity) callback;
            if (!activity.callManager.isFirstCreate()) {

                activity.handleIntent(activity.getIntent());

                activity.setupLayoutListeners();

                activity.startTimeout();
                // PREP_MONITOR requests room data with the activity as callback; any other status
                // marks room data as already set.
                if (activity.status == CallActivity.CallStatus.PREP_MONITOR) {
                    activity.roomDataManager.setCallback(activity);
                    activity.roomDataManager.requestRoomData();
                } else {
                    activity.callManager.setDidSetRoomData(true);
                }

                activity.callManager.setDidInHomeJudge(true);

                boolean permitted = false;
                // Without the microphone permission the call is torn down: screen kept on is
                // released, the network receiver unregistered, the call cleaned up, an error
                // dialog shown and the other dialogs dismissed.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    activity.setKeepScreenOn(false);
                    try {
                        // unregisterReceiver throws IllegalArgumentException when the receiver is
                        // not registered; that case is ignored.
                        activity.unregisterReceiver(activity.networkReceiver);
                    } catch (IllegalArgumentException e) {
                    }
                    activity.cleanupCall();

                    MessageDialog.Params params = new MessageDialog.Params();
                    params.title = activity.getString(R.string.title_mic_disabled);
                    params.message = activity.getString(R.string.msg_mic_disabled_android);
                    params.okText = activity.getString(R.string.btn_ok);
                    params.layoutMode = ChoiceDialogController.DialogType.ERROR;
                    params.callback = activity;
                    MessageDialog dlg = MessageDialog.newInstance(params);
                    dlg.show(activity.getSupportFragmentManager(), "PERMISSION_NOT_GRANTED");
                } else {
                    permitted = true;
                }

                if (!permitted) {
                    activity.dismissDialogs();
                }

                activity.callManager.setFirstCreate(true);
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog != null) {
            return dialog;
        }

        dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(R.layout.dialog_spinner);
        Window window = this.dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.setCanceledOnTouchOutside(false);
        // Disable the hardware/touch Back button
        setCancelable(false);
        setRetainInstance(true);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dialog = null;
    }

    @Override
    public void onDetach() {
        // Clearing busy here lets the next showSpinner add the fragment again.
        super.onDetach();
        busy = false;
    }

}
