/*
 * Handles screen on/off broadcasts for a playback screen kept in static fields, and forwards
 * telephony call-state changes to a static callback. Screen off ends playback through
 * cleanupCall(true) if it is playing. Screen on re-inflates the portrait or landscape layout, then
 * re-binds and re-lays out the views. Only the Context constructor registers a PhoneListener for
 * call-state events.
 */
package jp.co.ixtevan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jp.co.ixtevan.josmartphone.MyApplication;
import jp.co.ixtevan.josmartphone.PlaybackActivity;
import jp.co.ixtevan.josmartphone.R;

public final class CommBroadcastReceiver extends BroadcastReceiver {

    /**
     * Both fields are typed as empty interfaces, but onReceive casts them to PlaybackActivity, so
     * anything else assigned here throws ClassCastException.
     */
    public static ScreenOffCallback    screenOffListener;
    public static ScreenOnCallback     screenOnListener;

    public interface ScreenOnCallback {
    }
    public interface ScreenOffCallback {
    }

    public interface CallStateCallback {
        public void onCallState(int state);
    }

    public static CallStateCallback    callStateCallback;

    public static PhoneListener phoneListener;

    /**
     * Registers no phone listener, so call-state forwarding needs the Context constructor.
     */
    public CommBroadcastReceiver(){
    }

    public CommBroadcastReceiver(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneListener();
        if (tm != null) {
            tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (screenOffListener != null) {
                PlaybackActivity pa = (PlaybackActivity)screenOffListener;
                if(pa.playing) {
                    pa.cleanupCall(true);
                }
            }
        } else
        if (action.equals(Intent.ACTION_SCREEN_ON)) {
            if (screenOnListener != null) {
                PlaybackActivity pa = (PlaybackActivity)screenOnListener;
                // The portrait layout is used on tablets whatever the orientation.
                if(pa.isPortrait() || MyApplication.isTablet) {
                    pa.setContentView(R.layout.activity_playback);
                } else {
                    pa.setContentView(R.layout.activity_playback_land);
                }
                // The content view was just replaced, so views are bound to the new hierarchy
                // before the layout is adjusted.
                pa.bindViews();
                pa.adjustLayout();
            }
        }


    }

    public class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged (int state, String incomingNumber){
            // With no callback set, the state change is dropped.
            if(callStateCallback != null){
                callStateCallback.onCallState(state);
            }
        }
    }
}
