/*
 * Handler on a given looper that passes recording-list results to VideoListActivity. For the four
 * listed codes it clears InfoManager's list handler, hands the code and payload to setView and
 * sets isFetching to false; other messages are ignored.
 */
package app.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPrm;
import jp.co.ixtevan.aiacclibjni.InfoManager;
import jp.co.ixtevan.josmartphone.VideoListActivity;

public class VideoListHandler extends Handler {
    public final VideoListActivity activity;

    public VideoListHandler(VideoListActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // list update results
            case 26061:
            case 26063:
            case 27061:
            case 27063:
                InfoManager.setVideoListActivityHandler(null);
                // For these codes msg.obj must be an AiaccLibRecListPrm, or the cast throws.
                activity.setView(msg.what, (AiaccLibRecListPrm) msg.obj);
                activity.isFetching = false;
                break;
            default:
                break;
        }
    }
}
