/*
 * Handles call failure messages on the given looper: it reads an optional map holding a reason and
 * an error code, then ends, releases or restarts the call, returns to the menu, or shows an error
 * dialog. The restarting check comes first and stops everything else, then error codes 410 and
 * 451, then the message id switch. Along the way it changes flags on the activity such as
 * isButtonClicked, isErrorState, isUnlockDone and isOptionDone.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.HttpURLConnection;
import java.util.HashMap;

import app.dialog.ChoiceDialogController.DialogType;
import app.util.MqttMessages.MqttReasonCode;
import jp.co.ixtevan.josmartphone.CallActivity;
import jp.co.ixtevan.josmartphone.R;

public class CallFailureHandler extends Handler
{
	public final CallActivity activity;

	public CallFailureHandler(CallActivity activity, Looper looper)
	{
		super(looper);

		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// These stay null and 0 when the message carries no map, and those defaults then flow into
		// every check below.
		MqttReasonCode reason = null;
		int errorCode = 0;
		// Cleared before any branch, so it is reset even on the early returns.
		activity.isButtonClicked = false;
		if (msg.obj != null) {
			// The map must hold a MqttReasonCode under REASON and an Integer under ERROR_CD; the
			// int cast unboxes, so a missing ERROR_CD throws.
			HashMap<?, ?> map = (HashMap<?, ?>) msg.obj;
			reason = (MqttReasonCode) map.get("REASON");
			errorCode = (int) map.get("ERROR_CD");
		}

		new StringBuilder("receive failure message: msgId = ").append(msg.what)
				.append(" / reason = ").append(reason)
				.append(" / errorCode = ").append(String.valueOf(errorCode))
				.append(" / isFinished = ").append(activity.isRestarting)
				.toString();

		// While restarting, no dialog is shown: nothing happens if the activity itself is being
		// restarted, and otherwise the call is released unless an error state is already set.
		if (activity.isRestarting) {
			if (activity.isRestartingActivity) {
				return;
			}
			if (!activity.isErrorState) {
				activity.releaseCall();
			}
			return;
		}

		// Checked before the reason and the message id, so 410 returns to the menu whatever
		// message id came with it.
		if (errorCode == 410) {
			activity.dismissDialogs();
			activity.returnToMenu(msg.what, errorCode);
			return;
		}

		if (errorCode == 451) {
			// 451 handling for GDPR
			activity.callManager.setGdprNoSet(true);
			activity.dismissDialogs();
			activity.showErrorDialog(activity.getString(R.string.title_eula_failed), msg.what, errorCode, "EULA_FAILED");
			// With isErrorState set, a later failure during a restart no longer releases the call
			// in the branch above.
			activity.isErrorState = true;
			return;
		}

		if (reason.equals(MqttReasonCode.PUBACK)) {
			// A PUBACK failure with code -9 while an incoming call is being prepared ends the call
			// without a dialog and skips the switch.
			if (errorCode == -9 && activity.status == CallActivity.CallStatus.PREP_INCOMING) {
				activity.dismissDialogs();
				activity.endCall(false);
				return;
			}
		}

		// For 480 or 486 an in-use dialog is shown, but processing continues into the switch
		// below; 24021 shows its own there.
		if ((errorCode == 480 || errorCode == 486) && msg.what != 24021) {
			activity.setKeepScreenOn(false);
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered, so a repeated unregister is tolerated.
				activity.unregisterReceiver(activity.networkReceiver);
			} catch (IllegalArgumentException ignore) {}
			ErrorDialog.ErrorParams params = new ErrorDialog.ErrorParams();
			params.title = activity.getString(R.string.title_in_use);
			params.message = activity.getString(R.string.msg_in_use);
			// An id of 0 is shown as five zeros; any other id appears as its decimal digits, e.g.
			// 31011 stays 31011.
			String msgId = msg.what == 0 ? "00000" : String.valueOf(msg.what);
			params.positiveButton = activity.getString(R.string.btn_ok);
			params.type = DialogType.ERROR;
			activity.stopRingtone();
			ErrorDialog dialog = ErrorDialog.newInstance(params, activity.screenCode, msgId, errorCode, activity);
			dialog.show(activity.getSupportFragmentManager(), "MONITOR_FINISH");
		}

		// Dispatch on the message id; ids not listed, and 30031 while reconnecting, end up in the
		// default branch.
		switch (msg.what) {
			case 23003:
			case 23004:
				activity.dismissDialogs();
				if (activity.isRestarting) {
					activity.releaseCall();
				} else {
					activity.endCall(false);
				}
				break;
			case 24003:
			case 24004:
			case 31031:
				if (activity.isRestarting) {
					activity.dismissDialogs();
					activity.releaseCall();
				}
				break;

			case 24021:
				activity.dismissDialogs();
				activity.setKeepScreenOn(false);
				try {
					activity.unregisterReceiver(activity.networkReceiver);
				} catch (IllegalArgumentException ignore) {
				}

				// Cleanup runs before the error code is examined, so it happens even for 200,
				// where no dialog follows.
				activity.cleanupCall();

				MessageDialog.Params params = new MessageDialog.Params();
				params.okText = activity.getString(R.string.btn_ok);
				params.layoutMode = DialogType.ERROR;
				params.callback = activity;
				switch (errorCode) {
					case HttpURLConnection.HTTP_OK:
						break;
					case 480:
					case 486:
						params.title = activity.getString(R.string.title_in_use);
						params.message = activity.getString(R.string.msg_in_use);
						MessageDialog dialog = MessageDialog.newInstance(params);
						dialog.show(activity.getSupportFragmentManager(), "MONITOR_FINISH");
						CallCancelListener listener = new CallCancelListener(activity);
						// The cancel listener is attached only if the dialog has none yet, so one
						// already set is kept.
						if (dialog.cancelListener == null) {
							dialog.cancelListener = listener;
						}
						break;
					default:
						ErrorDialog.ErrorParams errorParams = new ErrorDialog.ErrorParams();
						errorParams.positiveButton = activity.getString(R.string.btn_ok);
						errorParams.type = DialogType.ERROR;
						errorParams.title = activity.getString(R.string.title_communication_error);
						errorParams.message = "";
						String msgId = String.valueOf(msg.what);
						ErrorDialog errorDialog = ErrorDialog.newInstance(errorParams, activity.screenCode, msgId, errorCode, activity);
						CallCancelDialogListener dialogListener = new CallCancelDialogListener(activity);
						if (errorDialog.cancelListener == null) {
							errorDialog.cancelListener = dialogListener;
						}
						errorDialog.show(activity.getSupportFragmentManager(), "OUTGOING_ERROR");
						break;
				}
				break;

			case 26021:
			case 26121:
			case 27021:
			case 27121:
				// Ids 26021 and 27021 give 1 (unlock slider) and 26121 and 27121 give 2 (option
				// slider); e.g. 27121 clears isOptionDone and later resets the option slider.
				int num = (msg.what == 26021 || msg.what == 27021) ? 1 : 2;
				if (1 == num) {
					activity.isUnlockDone = false;
				} else {
					activity.isOptionDone = false;
				}
				// Copied to a final local so the anonymous Runnable can capture it.
				final int which = num;
				// The no-argument Handler uses the current thread's looper, and the reset runs 500
				// ms later, after showUnlockResult below has already run.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (1 == which) {
							CallActivity.resetUnlockSlider(activity);
						} else {
							CallActivity.resetOptionSlider(activity);
						}
					}
				}, 500);
				activity.showUnlockResult(errorCode, num);
				break;

			case 30031:
				// When not reconnecting the call is ended here; when reconnecting the flag is
				// cleared and control falls into the default handling.
				if (!activity.callManager.isReconnect()) {
					activity.dismissDialogs();
					if (activity.isRestarting) {
						activity.releaseCall();
					} else {
						activity.endCall(false);
					}
					break;
				} else {
					activity.callManager.clearReconnect();
				}
				// fall through
			default:
				// A 404 on 31011 while an incoming call is being prepared ends the call without an
				// error dialog.
				if (msg.what == 31011 && errorCode == 404
						&& activity.status == CallActivity.CallStatus.PREP_INCOMING) {
					activity.dismissDialogs();
					activity.endCall(false);
					break;
				}
				// reasons with ordinal 0 or 5 are no failure when the code is 200 or 0
				int ordinal = reason.ordinal();
				// E.g. ordinal 5 with code 0 does nothing, while ordinal 5 with code 503 leads to
				// a restart or an error dialog.
				if ((ordinal != 0 && ordinal != 5)
						|| (errorCode != HttpURLConnection.HTTP_OK && errorCode != 0)) {
					activity.dismissDialogs();
					// A restart is tried first; the error dialog and error state are used only
					// when the activity cannot be restarted.
					if (!CallActivity.canRestartActivity(activity)) {
						activity.showErrorDialog(activity.getString(R.string.title_communication_error), msg.what, errorCode, "COMM_ERROR");
						activity.isErrorState = true;
					} else {
						CallActivity.restartActivity(activity);
					}
				}
				break;
		}
	}
}
