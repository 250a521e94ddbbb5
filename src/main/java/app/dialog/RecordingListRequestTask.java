/*
 * Task that asks InfoManager for the next part of the recording list, first registering the
 * activity's refreshHandler to receive the reply.
 */
package app.dialog;

import java.util.ArrayList;

import jp.co.ixtevan.aiacclibjni.InfoManager;
import jp.co.ixtevan.josmartphone.VideoListActivity;

public class RecordingListRequestTask implements Runnable {
    public final VideoListActivity activity;

    public RecordingListRequestTask(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InfoManager.setVideoListActivityHandler(activity.refreshHandler);
        InfoManager instance = InfoManager.getInstance();
        ArrayList<MenuListItem> videoList = activity.items;
        // request one entry beyond what is already loaded
        instance.get_recording_list_part_req(videoList != null ? 1 + videoList.size() : 1);
    }
}
