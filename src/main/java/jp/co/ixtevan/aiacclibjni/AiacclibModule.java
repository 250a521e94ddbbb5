/*
 * Connects Java to the native access library. The static block loads two shared libraries, and
 * getInstance hands out one object made on first use. The native methods send requests and return
 * a short status. The msg_callback_* methods are Java entry points that native code calls with
 * each reply, and they route the reply by kind. Registration results go to the listener on
 * IntercomClient, and application status and room info go to RoomDataManager. Relay and signaling
 * messages go to RelayBroadcastReceiver under an action string. Recording, lock, alarm and
 * notification replies, and most main unit replies, go to InfoManager.
 */
package jp.co.ixtevan.aiacclibjni;

import app.net.IntercomClient;

import jp.co.ixtevan.aiacclibdef.AiaccLibAlarmListPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibAplStatusPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibMsgID;
import jp.co.ixtevan.aiacclibdef.AiaccLibEndpointPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibLockedStsDtPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibNotificationPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibPwCertPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPartPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRelayPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRmSeqInfoPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRootCAPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibTermInfoPrm;

/**
 * Wraps the native access library, the app's client of the cloud relay and, through it, of the
 * intercom. A request returns at once (0 = accepted, else an AiaccLibReturnCode); its reply comes
 * later from native code through the callback methods below, which hand it on.
 */
public class AiacclibModule {

    static {
        // The libraries load once, in this order, when the class is first used; if either cannot
        // be found, System.loadLibrary throws UnsatisfiedLinkError and the class fails to
        // initialize, so every later use of it fails too.
        System.loadLibrary("aiacc");
        System.loadLibrary("aiaccjni");
    }

    public static AiacclibModule ourInstance = null;

    /**
     * The object is created on the first call and the same one is returned afterwards, unless code
     * sets the public ourInstance field directly.
     */
    public static AiacclibModule getInstance() {
        if (ourInstance == null) {
            ourInstance = new AiacclibModule();
        }
        return ourInstance;
    }

    public native void init();
    public native void reset_status();
    public native short set_sysType_prm(int sysType);
    public native short set_rootCA_prm(AiaccLibRootCAPrm rootCAPrm);
    public native short cert_password_req(String url, String otpPass, short certType, String systemVersion);
    public native short wrap_add_endpoint_req(AiaccLibEndpointPrm endpointPrm);
    public native short wrap_change_status(int sttIdx);
    public native short wrap_apl_status_req(AiaccLibAplStatusPrm aplStatusPrm);
    public native short wrap_get_room_info_req(AiaccLibRmSeqInfoPrm rmSeqInfoPrm);
    public native short wrap_delete_term_info_req(AiaccLibTermInfoPrm termInfoPrm);

    /**
     * The only callback that takes an AiaccLibRelayPrm is msg_callback_relay_rcv, which also
     * carries a message id and a call id like these requests do.
     */
    public native short wrap_sta_relay_req(AiaccLibRelayPrm relayPrm);
    public native short wrap_add_snd_user_req(String callId, AiaccLibRelayPrm relayPrm);
    public native short wrap_add_rcv_user_req(String callId, AiaccLibRelayPrm relayPrm);
    public native short wrap_update_rcv_user_req(String callId, AiaccLibRelayPrm relayPrm);
    public native short wrap_leave_user_req(String callId, AiaccLibRelayPrm relayPrm);

    /**
     * The only callback that takes an AiaccLibSignalingPrm is msg_callback_signal_rcv; requests,
     * replies and notifications of the call signaling all share that parameter type and are told
     * apart by the message id.
     */
    public native short wrap_call_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_call_rep(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_call_sta_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_call_rcv_nfy(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_rep_rcv_nfy(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_ready_nfy(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_call_cancel_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_call_cancel_rep(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_hold_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_hold_rep(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_release_hold_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_release_hold_rep(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_recall_rep(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_monitor_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_viewing_rec_dt_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_chg_connection_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_sta_switch_rcv_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_disconnect_req(String callId, AiaccLibSignalingPrm signalingPrm);
    public native short wrap_disconnect_rep(String callId, AiaccLibSignalingPrm signalingPrm);

    /**
     * AiaccLibMainUnitCtrlPrm comes back through msg_callback_main_unit_ctrl_rcv, which routes it
     * by message id.
     */
    public native short wrap_unlock_req(AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm);
    public native short wrap_out_option_req(AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm);
    public native short wrap_get_cp_status_req(AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm);
    public native short wrap_set_cp_req(AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm);
    public native short wrap_lock_req(AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm);
    public native short wrap_stop_alarm_req(AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm);
    /**
     * The lock status, recording list and alarm list parameter types each have one matching
     * callback, and each of those callbacks hands its reply to InfoManager.
     */
    public native short wrap_get_lock_status_req(AiaccLibLockedStsDtPrm lockedStsDtPrm);
    public native short wrap_get_recording_list_req(AiaccLibRecListPrm recListPrm);
    public native short wrap_get_recording_list_part_req(AiaccLibRecListPartPrm recListPartPrm);
    public native short wrap_get_alarm_list_req(AiaccLibAlarmListPrm alarmListPrm);

    /**
     * Invoked from native code with the client registration result; it goes to the registration
     * screen listening on IntercomClient.
     */
    public void msg_callback_cert_password_rcv(AiaccLibPwCertPrm pwCertPrm) {
        // The result code from getnRsltCd is passed as the status argument, and the whole
        // parameter object is passed as data; when no listener is set, the result is dropped and
        // nothing keeps it for later.
        IntercomClient client = IntercomClient.getInstance();
        if (client.listener != null) {
            client.listener.onNotify(IntercomClient.NotifyType.NOTIFY_CERT_PASS_AUTH, pwCertPrm.getnRsltCd(), pwCertPrm);
        }
    }

    /**
     * RoomDataManager.sendBroadcast is called with both the application status and the room info
     * parameter types; which one it gets depends on which reply arrived.
     */
    public void msg_callback_apl_status_rcv(AiaccLibAplStatusPrm aplStatusPrm) {
        RoomDataManager.sendBroadcast(aplStatusPrm);
    }

    public void msg_callback_room_info_rcv(AiaccLibRmSeqInfoPrm rmSeqInfoPrm) {
        RoomDataManager.sendBroadcast(rmSeqInfoPrm);
    }

    public void msg_callback_relay_rcv(int msgId, String callId, AiaccLibRelayPrm relayPrm) {
        // Relay and signal replies share RelayBroadcastReceiver.sendBroadcast; the action string
        // is what separates the two, since the message id and call id have the same shape in both.
        RelayBroadcastReceiver.sendBroadcast("ACTION_AIACCLIB_RELAY_RCV", msgId, callId, relayPrm);
    }

    public void msg_callback_signal_rcv(int msgId, String callId, AiaccLibSignalingPrm signalingPrm) {
        RelayBroadcastReceiver.sendBroadcast("ACTION_AIACCLIB_SIGNAL_RCV", msgId, callId, signalingPrm);
    }

    /**
     * The unlock and option output replies (27021, 27121) answer the relay queue's requests and go
     * to RelayManager; the other main unit replies go to InfoManager.
     */
    public void msg_callback_main_unit_ctrl_rcv(int msgId, AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm) {
        // Only these two ids are compared, as plain ints, so any other msgId, including one this
        // code does not know, falls through to InfoManager.
        if (msgId == AiaccLibMsgID.SET_UNLOCK_REP || msgId == AiaccLibMsgID.OUT_OPTION_REP) {
            // Unlike the relay and signal broadcasts, this one carries no call id.
            RelayBroadcastReceiver.sendBroadcast("ACTION_AIACCLIB_MAIN_UNIT_CTRL_RCV", msgId, mainUnitCtrlPrm);
        } else {
            InfoManager.getInstance().mainUnitCtrl_rcv(msgId, mainUnitCtrlPrm);
        }
    }

    /**
     * This callback and the ones after it pass the message id and parameter straight to the
     * matching InfoManager method; the work runs on whatever thread the native code calls in on.
     */
    public void msg_callback_rec_list_rcv(int msgId, AiaccLibRecListPrm recListPrm) {
        InfoManager.getInstance().recList_rcv(msgId, recListPrm);
    }

    public void msg_callback_rec_list_part_rcv(int msgId, AiaccLibRecListPartPrm recListPartPrm) {
        InfoManager.getInstance().recListPart_rcv(msgId, recListPartPrm);
    }

    public void msg_callback_locked_sts_dt_rcv(int msgId, AiaccLibLockedStsDtPrm lockedStsDtPrm) {
        InfoManager.getInstance().lockedStsDt_rcv(msgId, lockedStsDtPrm);
    }

    public void msg_callback_alarm_list_rcv(int msgId, AiaccLibAlarmListPrm alarmListPrm) {
        InfoManager.getInstance().alarmList_rcv(msgId, alarmListPrm);
    }

    public void msg_callback_notification_rcv(int msgId, AiaccLibNotificationPrm notificationPrm) {
        InfoManager.getInstance().notification_rcv(msgId, notificationPrm);
    }
}
