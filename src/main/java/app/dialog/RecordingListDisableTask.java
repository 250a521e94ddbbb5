/*
 * Task for when the recording list is unavailable: it closes the loading spinner, clears the list
 * handler registered with InfoManager and shows the item_rec_list_disable message.
 */
package app.dialog;

import jp.co.ixtevan.aiacclibjni.InfoManager;
import jp.co.ixtevan.josmartphone.R;
import jp.co.ixtevan.josmartphone.VideoListActivity;

public class RecordingListDisableTask implements Runnable {
    public final VideoListActivity activity;
    public final int messageResId;

    public RecordingListDisableTask(VideoListActivity activity, int messageResId) {
        this.activity = activity;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        activity.loadingHelper.dismissWhenReady(activity.getSupportFragmentManager());
        InfoManager.setVideoListActivityHandler(null);
        activity.showMessage(R.string.item_rec_list_disable);
    }
}
