/*
 * Runnable that closes the loading dialog, resets the intercom client and shows an error dialog
 * with fixed screen code 0303, message id 11002 and error code 50, with the same values in the
 * dialog tag.
 */
package app.dialog;

import jp.co.ixtevan.josmartphone.RegistStartActivity;

public class PassDispErrorTask implements Runnable
{
	public final RegistStartActivity activity;
	public final int code;

	public PassDispErrorTask(RegistStartActivity activity, int code)
	{
		this.activity = activity;
		this.code = code;
	}

	@Override
	public void run()
	{
		activity.loadingDialog.dismissWhenReady(activity.getSupportFragmentManager());
		activity.intercomClient.reset();
		ErrorDialog dialog = ErrorDialog.newInstance(new ErrorDialog.ErrorParams(), "0303", "11002", 50, activity);
		String log = "NOTIFY_PASSDISP_ERROR 0303-11002-" + String.valueOf(50);
		dialog.show(activity.getSupportFragmentManager(), log);
	}
}
