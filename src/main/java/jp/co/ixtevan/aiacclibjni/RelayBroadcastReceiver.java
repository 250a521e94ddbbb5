/*
 * Relays library events to one listener through LocalBroadcastManager. The static sendBroadcast
 * overloads pack a Parcelable, keyed by its simple class name, plus optional message and call ids
 * into an Intent. They can be called from anywhere once some receiver has stored the application
 * Context. onReceive unpacks by action, asks the callback whether the message id is wanted, then
 * calls the matching method. A receiver listens for the four actions as soon as it is built, so
 * setRelayMessageCallback must follow before any such broadcast arrives.
 */
package jp.co.ixtevan.aiacclibjni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRelayPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibTermRemoteIpPortPrm;

public final class RelayBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE_ID = "msgId";
    public static final String EXTRA_CALL_ID = "callID";

    public RelayMessageCallback messageCallback;
    public static final String TAG = RelayBroadcastReceiver.class.getSimpleName();

    /**
     * Shared by all instances and overwritten by each constructor. While it is null every
     * sendBroadcast overload does nothing, so broadcasts sent before any receiver exists are lost.
     */
    public static Context context;

    public RelayBroadcastReceiver(final Context context) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(
                context.getApplicationContext());

        localBroadcastManager.unregisterReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_AIAMEDLIB_RCV");
        intentFilter.addAction("ACTION_AIACCLIB_RELAY_RCV");
        intentFilter.addAction("ACTION_AIACCLIB_SIGNAL_RCV");
        intentFilter.addAction("ACTION_AIACCLIB_MAIN_UNIT_CTRL_RCV");
        localBroadcastManager.registerReceiver(this, intentFilter);
        RelayBroadcastReceiver.context = context.getApplicationContext();
    }

    public void setRelayMessageCallback(final RelayMessageCallback relayMessageCallback) {
        this.messageCallback = relayMessageCallback;
    }

    /**
     * After this the instance gets no more broadcasts, but the static context stays set, so
     * sending still works.
     */
    public void unregister() {
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(this);
    }

    /**
     * Only the four registered actions reach onReceive. The extra key matches the one onReceive
     * reads because both sides use getSimpleName.
     */
    public static void sendBroadcast(final String action, final int msgId, final String callId,
                                     final AiaccLibRelayPrm aiaccLibRelayPrm) {
        if (context != null) {
            final Intent intent = new Intent(action);
            intent.putExtra(AiaccLibRelayPrm.class.getSimpleName(), aiaccLibRelayPrm);
            intent.putExtra(EXTRA_MESSAGE_ID, msgId);
            intent.putExtra(EXTRA_CALL_ID, callId);
            // sendBroadcast on the local broadcast manager performs the dispatch for all four
            // overloads.
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    public static void sendBroadcast(final String action, final int msgId, final String callId,
                                     final AiaccLibSignalingPrm aiaccLibSignalingPrm) {
        if (context != null) {
            final Intent intent = new Intent(action);
            intent.putExtra(AiaccLibSignalingPrm.class.getSimpleName(), aiaccLibSignalingPrm);
            intent.putExtra(EXTRA_MESSAGE_ID, msgId);
            intent.putExtra(EXTRA_CALL_ID, callId);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * No message id is sent here, so onReceive filters on the event code read from the parcel
     * instead.
     */
    public static void sendBroadcast(final String action,
                                     final AiaMedLibTermRemoteIpPortPrm aiaMedLibTermRemoteIpPortPrm) {
        if (context != null) {
            final Intent intent = new Intent(action);
            intent.putExtra(AiaMedLibTermRemoteIpPortPrm.class.getSimpleName(), aiaMedLibTermRemoteIpPortPrm);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * No call id is sent; the receiving branch does not read one.
     */
    public static void sendBroadcast(final String action, final int msgId, final
    AiaccLibMainUnitCtrlPrm aiaccLibMainUnitCtrlPrm) {
        if (context != null) {
            final Intent intent = new Intent(action);
            intent.putExtra(AiaccLibMainUnitCtrlPrm.class.getSimpleName(), aiaccLibMainUnitCtrlPrm);
            intent.putExtra(EXTRA_MESSAGE_ID, msgId);
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so every callback runs there. A missing
     * msgId extra reads as 0 and is still offered to onCheckMessageId.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "ACTION_AIAMEDLIB_RCV": {
                    final AiaMedLibTermRemoteIpPortPrm value = intent.getParcelableExtra(
                            AiaMedLibTermRemoteIpPortPrm.class.getSimpleName());
                    // The parcel must be present, since its event code is read without a null
                    // check.
                    if (messageCallback.onCheckMessageId(value.getnEventCode())) {
                        messageCallback.onAiamedlibRcv(value);
                    }
                    break;
                }
                case "ACTION_AIACCLIB_RELAY_RCV": {
                    final AiaccLibRelayPrm value = intent.getParcelableExtra(
                            AiaccLibRelayPrm.class.getSimpleName());
                    final int messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, 0);
                    final String callID = intent.getStringExtra(EXTRA_CALL_ID);
                    if (messageCallback.onCheckMessageId(messageId)) {
                        messageCallback.onRelayRcv(messageId, callID, value);
                    }
                    break;
                }
                case "ACTION_AIACCLIB_SIGNAL_RCV": {
                    final AiaccLibSignalingPrm value = intent.getParcelableExtra(
                            AiaccLibSignalingPrm.class.getSimpleName());
                    final int messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, 0);
                    final String callID = intent.getStringExtra(EXTRA_CALL_ID);
                    if (messageCallback.onCheckMessageId(messageId)) {
                        messageCallback.onSignalRcv(messageId, callID, value);
                    }
                    break;
                }
                case "ACTION_AIACCLIB_MAIN_UNIT_CTRL_RCV": {
                    final AiaccLibMainUnitCtrlPrm value = intent.getParcelableExtra(
                            AiaccLibMainUnitCtrlPrm.class.getSimpleName());
                    final int messageId = intent.getIntExtra(EXTRA_MESSAGE_ID, 0);
                    if (messageCallback.onCheckMessageId(messageId)) {
                        messageCallback.onMainUnitCtrlRcv(messageId, value);
                    }
                    break;
                }
            }
        }
    }

    /**
     * onCheckMessageId acts as a filter: each delivery method is called only when it returns true
     * for that id.
     */
    public interface RelayMessageCallback {
        void onAiamedlibRcv(AiaMedLibTermRemoteIpPortPrm aiaMedLibTermRemoteIpPortPrm);
        void onRelayRcv(int msgId, String callId, AiaccLibRelayPrm aiaccLibRelayPrm);
        void onSignalRcv(int msgId, String callId,
                         AiaccLibSignalingPrm aiaccLibSignalingPrm);
        void onMainUnitCtrlRcv(int msgId,
                               AiaccLibMainUnitCtrlPrm aiaccLibMainUnitCtrlPrm);
        boolean onCheckMessageId(int msgId);
    }
}
