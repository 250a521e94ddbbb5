/*
 * Runnable that polls once a second until the video module's RTP check reports NOTACTIVE. It then
 * stops the module if it is still running, shows an error dialog, and resets or cleans up the call
 * manager depending on offline mode. Last, it marks recording and playback as stopped. If
 * activity.active is cleared elsewhere, polling ends without any of these steps.
 */
package app.dialog;

import app.settings.CloudReporter;
import jp.co.ixtevan.josmartphone.PlaybackActivity;
import jp.co.ixtevan.middle.videounit.VideoModule;

public class PlaybackStopTask implements Runnable
{
	public final PlaybackActivity activity;

	public PlaybackStopTask(PlaybackActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.active = true;
		VideoModule mmbDeviceVideo = VideoModule.getInstance();
		while (activity.active) {
			if (mmbDeviceVideo.getRtpCheckStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE) {
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
					ex.printStackTrace();
					CloudReporter.reportException(ex);
				}
			} else {
				if (VideoModule.getInstance().getStatus() != VideoModule.EnumVideoModuleStatus.NOTACTIVE){
					VideoModule.getInstance().videoModuleStop(true);
					activity.active = false;
				}
				activity.showErrorDialog(51, 0, "activityFinish");
				if (activity.offline) {
					activity.callManager.reset();
				} else {
					activity.callManager.cleanup(null, false);
				}
				activity.updateRecordingState(false);
				activity.playing = false;
				return;
			}
		}
	}
}
