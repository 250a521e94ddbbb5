/*
 * Runnable that, when run, starts calling on the held activity through CallActivity.startCalling.
 */
package app.dialog;

import jp.co.ixtevan.josmartphone.CallActivity;

public class CallActivityTask implements Runnable
{
	public final CallActivity activity;

	public CallActivityTask(CallActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		CallActivity.startCalling(activity);
	}
}
