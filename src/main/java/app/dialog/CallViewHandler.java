/*
 * Handles view messages for the call screen and acts only on id 24008, starting the call unless in
 * intercom mode and leaving the finish button visible.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import jp.co.ixtevan.josmartphone.CallActivity;

public class CallViewHandler extends Handler
{
	public final CallActivity activity;

	public CallViewHandler(CallActivity activity, Looper looper)
	{
		super(looper);

		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 24008) {
			if (!activity.isIntercom) {
				CallActivity.startCalling(activity);
			}
			activity.finishButton.setVisibility(View.GONE);
			activity.finishButton.setVisibility(View.VISIBLE);
		}
	}
}
