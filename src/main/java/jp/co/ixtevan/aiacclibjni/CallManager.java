/*
 * Drives call signaling on top of RelayManager. Each public entry method, such as callRequest or
 * holdRequest, stores the caller's Handler, builds an ordered list of RelayMessage steps from a
 * matching builder, copies it into a LinkedBlockingQueue and hands it to relayQueue. A step can
 * carry an OnPreFireListener that fills its AiaccLibSignalingPrm just before it is sent, and an
 * OnPostFireListener that attaches an android Message whose what field names the event reported to
 * the UI. When a step fires, onFire maps its message ID to the matching AiacclibModule wrap_ call
 * and reports any nonzero return through notifyFailure. Shared fields (mCallId, mCallKind, status,
 * the received-message history) tie the steps together, and getCleanupRequests reads them to
 * choose which teardown steps to queue.
 */
package jp.co.ixtevan.aiacclibjni;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.util.MqttMessages;

import app.prefs.AppPrefs;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibDisconnectReason;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibMsgID;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibReplyCode;
import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRelayPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.josmartphone.CallActivity;
import jp.co.ixtevan.josmartphone.MyApplication;

/**
 * Call-specific relay manager. It adds call, monitor, hold, reply and cancel sequences to the
 * generic relay handling it inherits, and it overrides the firing, cleanup and intent hooks.
 */
public class CallManager extends RelayManager {
    /**
     * Lazily created singleton shared by both getInstance overloads. It is public, so it can also
     * be replaced or cleared from outside.
     */
    public static CallManager ourInstance = null;

    /**
     * Creates the instance from the application context held by MyApplication.instance on the
     * first call. Whichever overload runs first fixes the context, and later calls return the
     * existing instance.
     */
    public static CallManager getInstance() {
        if(ourInstance == null) ourInstance = new CallManager(MyApplication.instance.getApplicationContext());
        return ourInstance;
    }
    /**
     * Uses the passed context only if no instance exists yet. Once the singleton is built, the
     * argument is ignored.
     */
    public static CallManager getInstance(Context context){
        if(ourInstance == null) ourInstance = new CallManager(context);
        return ourInstance;
    }
    public CallManager(Context context) {
        super(context);
    }

	/**
	 * Forwards the status index straight to the native module wrapper. Nothing is queued and no
	 * local state changes.
	 */
	public void changeStatus(int nSttIdx) {
		AiacclibModule mModule = AiacclibModule.getInstance();
		mModule.wrap_change_status(nSttIdx);
	}

	@Override
	public void onFire(final RelayMessage msg){
        // Runs the base class handling before the native call, so any bookkeeping there is done
        // even when the wrap_ call below fails.
        super.onFire(msg);
		AiacclibModule mModule = AiacclibModule.getInstance();
		short retVal = 0;
		// A message without signaling parameters gets a fresh default object, so every wrap_ call
		// below receives a non-null AiaccLibSignalingPrm.
		AiaccLibSignalingPrm signalingPrm = (msg.getSignalingPrm() == null)? new AiaccLibSignalingPrm():msg.getSignalingPrm();
        switch (msg.getMsgId()){
            case AiaccLibMsgID.CALL_REQ:
                // Only CALL_REQ records the call kind and terminal data. Later cancel, reply and
                // call-start builders read mCallKind, so a CALL_REQ must have fired for those
                // steps to carry the right kind.
                mCallKind = signalingPrm.getnCallKind();
                mTermId = signalingPrm.getnTermId();
                mTermKind = signalingPrm.getnTermKind();
                retVal = mModule.wrap_call_req(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.HOLD_REQ:
                // Hold and release-hold requests and replies use the mCallId field rather than the
                // message's own call ID. They always act on the current call.
                retVal = mModule.wrap_hold_req(mCallId, signalingPrm);
                break;
            case AiaccLibMsgID.RLS_HOLD_REQ:
                retVal = mModule.wrap_release_hold_req(mCallId, signalingPrm);
                break;
            case AiaccLibMsgID.CALL_STA_REQ:
                retVal = mModule.wrap_call_sta_req(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.CALL_CANCEL_REQ:
                // The cancel request's return value is discarded, so a failing cancel never
                // reaches notifyFailure. The cancel reply and recall reply below behave the same
                // way.
                mModule.wrap_call_cancel_req(mCallId, signalingPrm);
                break;
            case AiaccLibMsgID.MNT_REQ:
                retVal = mModule.wrap_monitor_req(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.VIEW_REC_DT_REQ:
                retVal = mModule.wrap_viewing_rec_dt_req(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.CNCT_CHG_REQ:
                retVal = mModule.wrap_chg_connection_req(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.STA_SWITCH_RCV_REQ:
                retVal = mModule.wrap_sta_switch_rcv_req(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.CALL_RCV_NFY:
                retVal = mModule.wrap_call_rcv_nfy(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.READY_NFY:
                retVal = mModule.wrap_ready_nfy(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.REPLY:
                short callRepResult = mModule.wrap_call_rep(msg.getCallId(), signalingPrm);
                // a rejected reply (603) is not reported as a failure
                if(signalingPrm.getnRsltCd() != AiaccLibReplyCode.REP_REJECTION){
                    retVal = callRepResult;
                }
                break;
            case AiaccLibMsgID.CALL_CANCEL_REP:
                mModule.wrap_call_cancel_rep(mCallId,signalingPrm);
                break;
            case AiaccLibMsgID.HOLD_REP:
                retVal = mModule.wrap_hold_rep(mCallId, signalingPrm);
                break;
            case AiaccLibMsgID.RLS_HOLD_REP:
                retVal = mModule.wrap_release_hold_rep(mCallId, signalingPrm);
                break;
            case AiaccLibMsgID.REP_RCV_NFY:
                retVal = mModule.wrap_rep_rcv_nfy(msg.getCallId(), signalingPrm);
                break;
            case AiaccLibMsgID.RECALL_REP:
                mModule.wrap_recall_rep(mCallId, signalingPrm);
                break;
            case AiaccLibMsgID.SET_UNLOCK_REQ:
                // Passes a fresh main-unit control parameter to the module and attaches it to the
                // message only when the return is nonzero. This is the same condition that leads
                // to notifyFailure below, so the failure report can carry it.
                AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm = new AiaccLibMainUnitCtrlPrm();
                retVal = mModule.wrap_unlock_req(mainUnitCtrlPrm);
                if(retVal != 0) {
                    msg.setMainUnitCtrlPrm(mainUnitCtrlPrm);
                }
                break;
            case AiaccLibMsgID.OUT_OPTION_REQ:
                // Same pattern as the unlock request: the option parameter object is attached to
                // the message only on a nonzero return.
                AiaccLibMainUnitCtrlPrm optCtrlPrm = new AiaccLibMainUnitCtrlPrm();
                retVal = mModule.wrap_out_option_req(optCtrlPrm);
                if(retVal != 0) {
                    msg.setMainUnitCtrlPrm(optCtrlPrm);
                }
                break;
            // Unknown message IDs leave retVal at 0, so they are silently ignored and never
            // reported as failures.
            default:
                break;
        }

        // Any nonzero native return is reported with the PUBACK reason code. For example, if
        // wrap_hold_req returns 5, notifyFailure receives PUBACK, 5 and this message.
        if(retVal != 0){
            notifyFailure(MqttMessages.MqttReasonCode.PUBACK, retVal, msg);
        }
	}

    /**
     * Chooses teardown steps in three tiers and returns the first tier that yields anything. Tier
     * one looks at the latest received message. Tier two covers a received CALL_REQ for the
     * current call with no CALL_STA_REP yet. Tier three uses activeCommand, and otherwise defers
     * to the base class.
     */
    @Override
    public List getCleanupRequests(boolean activeCommand){
        List<RelayMessage> requests = new LinkedList<>();

        // The history maps a received message ID to a result code that is compared against reply
        // codes below. Each case reads only the entry for its own ID.
        Map<Integer, Integer> lastReplies = this.receiveMsgHistory;
        switch (this.latestReceiveMsgId){
            // The peer cancelled, so the answer is a cancel reply followed by the leave-user
            // steps.
            case AiaccLibMsgID.CALL_CANCEL_REQ:
                requests.addAll(getCancelCallReplies());
                break;
            // A READY_NFY was last seen, so this side sends its own cancel request, which also
            // appends the leave-user steps.
            case AiaccLibMsgID.READY_NFY:
                requests.addAll(getCallCancelRequests());
                break;
            // An OK reply means a session exists, so the disconnect-after-leave steps are used.
            // Any other result code only needs the leave-user steps.
            case AiaccLibMsgID.REPLY:
                if(lastReplies.get(AiaccLibMsgID.REPLY) == AiaccLibReplyCode.REP_OK){
                    requests.addAll(getDisconnectAfterLeaveUserRequests());
                }else {
                    requests.addAll(getLeaveUserRequests());
                }
                break;
            case AiaccLibMsgID.CALL_STA_REP:
                // Only the GDPR-not-set result of a call-start reply triggers leaving. Other
                // CALL_STA_REP results fall through to the later tiers.
                if(lastReplies.get(AiaccLibMsgID.CALL_STA_REP) == AiaccLibReplyCode.REP_GDPR_NO_SET){
                    requests.addAll(getLeaveUserRequests());
                }
                break;
            case AiaccLibMsgID.MNT_REP:
                // Any monitor reply other than OK leaves the session. An OK monitor reply falls
                // through to the later tiers.
                if(lastReplies.get(AiaccLibMsgID.MNT_REP) != AiaccLibReplyCode.REP_OK){
                    requests.addAll(getLeaveUserRequests());
                }
                break;
            default:
                break;
        }

        // Every tier-one choice gets the media-status reset steps appended last, after the leave
        // steps.
        if(!requests.isEmpty()){
            requests.addAll(getResetMedStatusRequests());
            return requests;
        }else{
            // Tier two applies only when a CALL_REQ has been received and its call ID (from
            // getCallReqCID) matches the current mCallId. It also requires that no CALL_STA_REP
            // has been received.
            if (this.receiveMsgHistory.containsKey(AiaccLibMsgID.CALL_REQ) && mCallId.equals(getCallReqCID())){
                if(!this.receiveMsgHistory.containsKey(AiaccLibMsgID.CALL_STA_REP)){
                    // If a cancel request for the same call ID has also arrived, the call is
                    // answered with a cancel reply and a reset.
                    if(mCallId.equals(getCallCancelReqCID())){
                        requests.addAll(getCancelCallReplies());
                        requests.addAll(getResetMedStatusRequests());
                        return requests;
                    }else if(isGdprNoSet){
                        // The flag is cleared before the GDPR reply is queued, so a second cleanup
                        // pass does not send it again. The GDPR and reject builders already append
                        // leave and reset steps themselves.
                        isGdprNoSet = false;
                        requests.addAll(getGdprNoSetReplyRequests());
                        return requests;
                    }else{
                        requests.addAll(getRejectCallStartRequests());
                        return requests;
                    }
                }
            }
        }

        // Tier three: an active command cancels the outgoing call itself, and then resets the
        // media status.
        if(activeCommand){
            requests.addAll(getCallCancelRequests());
            requests.addAll(getResetMedStatusRequests());
            return requests;
        }else {
            return super.getCleanupRequests(activeCommand);
        }
    }

    /**
     * Builds the outgoing call sequence. The station relay steps come first, then CALL_REQ, which
     * waits up to 13000 for READY_NFY.
     */
    public List getCallRequests(final AiaccLibSignalingPrm signalingPrm) {
		List<RelayMessage> requests = new LinkedList<>();
        requests.addAll(getStaRelayRequests(signalingPrm));
        requests.add( new RelayMessage(AiaccLibMsgID.CALL_REQ, AiaccLibMsgID.READY_NFY, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                // Puts the caller's parameter object on the message, then stamps the terminal name
                // preference (empty if unset) into kDSP1 and forces call kind 1.
                source.setSignalingPrm(signalingPrm);
                AiaccLibSignalingPrm postParam = source.getSignalingPrm();
                postParam.setkDSP1((String) AppPrefs.instance.getPref("term_name", ""));
                postParam.setnCallKind(1);
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            // Tells the UI the expected reply ID (READY_NFY) through a handle message with an
            // empty map.
            public RelayMessage onPostFire(RelayMessage msg) {
                Message handleMsg = Message.obtain();
                handleMsg.what = msg.getExpectedRepId();
                Map<String, Object> objMap = new HashMap<String, Object>();
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        },13000));
        return requests;
    }

    /**
     * Monitor sequence: station relay steps, then MNT_REQ waiting up to 13000 for MNT_REP, then
     * the add-receive-user steps.
     */
    public List getMonitorRequests(final AiaccLibSignalingPrm signalingPrm) {
        List<RelayMessage> requests = new LinkedList<>();
        requests.addAll(getStaRelayRequests(signalingPrm));

        requests.add(new RelayMessage(AiaccLibMsgID.MNT_REQ, AiaccLibMsgID.MNT_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                source.setSignalingPrm(signalingPrm);
                AiaccLibSignalingPrm postParam = source.getSignalingPrm();
                postParam.setkDSP1((String) AppPrefs.instance.getPref("term_name", ""));
                postParam.setnCallKind(1);
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                // Status switches to MONITOR before the null checks, so it changes even when there
                // is no message or no signaling parameter.
                status = Status.MONITOR;
                if(msg == null) return msg;
                AiaccLibSignalingPrm postParam = msg.getSignalingPrm();
                if(postParam == null) return msg;
                AiaccLibRelayPrm relayPrm = msg.getRelayPrm();
                // Resets the client ID to the default value of a new AiaccLibRelayPrm and sets the
                // correspondent ID to mCorCliId. The adjusted object is then kept as the reserve
                // relay parameter.
                AiaccLibRelayPrm initRelayPrm = new AiaccLibRelayPrm();
                relayPrm.setkCliId(initRelayPrm.getkCliId());
                relayPrm.setkCorCliId(mCorCliId);
                msg.setReserveRelayPrm(relayPrm);
                Message handleMsg = Message.obtain();
                handleMsg.what = msg.getExpectedRepId();
                Map<String, Object> objMap = new HashMap<String, Object>();
                // Consumers look up the signaling parameter under its simple class name,
                // "AiaccLibSignalingPrm".
                objMap.put(AiaccLibSignalingPrm.class.getSimpleName(), postParam);
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        },13000));
        requests.addAll(getAddReceiveUserRequests());
        return requests;
    }

    /**
     * Builds the queued form of the incoming-call notification. When connectionClose is set, a
     * RelayMessage(91001) step goes first. The CALL_RCV_NFY step that follows expects no reply.
     */
    public List getCallReceiveNotifyReplies(boolean connectionClose,
                                            final String callId,
                                            final int callKind,
                                            final String corCliId,
                                            final int termId,
                                            final int termKind) {
        List<RelayMessage> requests = new LinkedList<>();
        if(connectionClose){
            requests.add(new RelayMessage(91001));
        }
        requests.add(new RelayMessage(AiaccLibMsgID.CALL_RCV_NFY,new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {

                // The pre-fire builds a new parameter from the method arguments captured at build
                // time, with result code OK. Whatever parameter the message already carries is
                // replaced.
                AiaccLibSignalingPrm aiaccLibSignalingPrm = new AiaccLibSignalingPrm();
                aiaccLibSignalingPrm.setkCorCliId(corCliId);
                aiaccLibSignalingPrm.setnCallKind(callKind);
                aiaccLibSignalingPrm.setnTermId(termId);
                aiaccLibSignalingPrm.setnTermKind(termKind);
                aiaccLibSignalingPrm.setnRsltCd(AiaccLibReplyCode.REP_OK);


                AiaccLibRelayPrm aiaccLibRelayPrm = new AiaccLibRelayPrm();
                aiaccLibRelayPrm.setkCorCliId(corCliId);

                // The same relay parameter object is set as both the active and the reserve relay
                // parameter, so a change to one is seen through the other.
                source.setCallId(callId);
                source.setSignalingPrm(aiaccLibSignalingPrm);
                source.setRelayPrm(aiaccLibRelayPrm);
                source.setReserveRelayPrm(aiaccLibRelayPrm);
                return source;
            }
        }));
        return requests;
    }

    /**
     * Direct form of the incoming-call notification. It calls the module immediately instead of
     * queueing steps, so no pre-fire, post-fire or onFire failure reporting takes place.
     */
    public void callReceiveNotify(boolean connectionClose,
                                  String callId,
                                  int callKind,
                                  String corCliId,
                                  int termId,
                                  int termKind) {
        AiacclibModule mModule = AiacclibModule.getInstance();
        if(connectionClose){
            // A connection close resets the module status before the notification is sent.
            mModule.reset_status();
        }
        AiaccLibSignalingPrm aiaccLibSignalingPrm = new AiaccLibSignalingPrm();
        aiaccLibSignalingPrm.setkCorCliId(corCliId);
        aiaccLibSignalingPrm.setnCallKind(callKind);
        aiaccLibSignalingPrm.setnTermId(termId);
        aiaccLibSignalingPrm.setnTermKind(termKind);
        aiaccLibSignalingPrm.setnRsltCd(AiaccLibReplyCode.REP_OK);

        mModule.wrap_call_rcv_nfy(callId, aiaccLibSignalingPrm);
    }

    public void callRequest(final AiaccLibSignalingPrm signalingPrm, Handler sendHandler) {
        // Status is set before the queue starts, so status checks made while the steps run already
        // see OUTGOING.
        this.status = Status.OUTGOING;
        this.setSendHandler(sendHandler);
        List<RelayMessage> relays = getCallRequests(signalingPrm);
        // The queue keeps the builder's list order, which is the order in which the steps are
        // sent.
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<>(relays);
        this.relayQueue.execute(queue);
    }

    public void monitorRequest(final AiaccLibSignalingPrm signalingPrm, Handler sendHandler) {
        this.status = Status.MONITOR;
        this.setSendHandler(sendHandler);
        List<RelayMessage> relays = getMonitorRequests(signalingPrm);
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<>(relays);
        this.relayQueue.execute(queue);
    }

    public void cancelCallReply(final Handler sendHandler) {
        this.setSendHandler(sendHandler);
        List<RelayMessage> relays = getCancelCallReplies();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<>(relays);
        this.relayQueue.execute(queue);
    }

    public void recordingDataRequest(final int mediaIdx, final Handler sendHandler) {
        // Playback clears mCallId to an empty string. Steps that read mCallId therefore see no
        // active call during playback.
        this.status = Status.PLAY;
        this.mCallId = "";
        this.setSendHandler(sendHandler);
        // The station relay steps get an empty parameter, and the media index travels only in the
        // VIEW_REC_DT_REQ pre-fire.
        List<RelayMessage> relays = getRecordingDataRequests(mediaIdx, new AiaccLibSignalingPrm());
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<>(relays);
        this.relayQueue.execute(queue);
    }

    public void replyReceiveNotify(AiaccLibSignalingPrm signalingPrm, Handler sendHandler) {
        this.setSendHandler(sendHandler);
        List<RelayMessage> relays = getReplyReplies(signalingPrm);
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<>(relays);
        this.relayQueue.execute(queue);
    }

    public void changeConnectionRequest(Handler sendHandler){
        this.setSendHandler(sendHandler);
        List<RelayMessage> msgList = this.getChangeConnectionRequests();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        this.relayQueue.execute(queue);
    }

    public void holdReply(){
        // Reply-only sequences clear the send handler, as releaseHoldReply and reCallReplies also
        // do. The replies they queue attach no handle message.
        this.setSendHandler(null);
        List<RelayMessage> msgList = this.getHoldReplies();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        this.relayQueue.execute(queue);
    }

    public void holdRequest(Handler sendHandler){
        this.setSendHandler(sendHandler);
        List<RelayMessage> msgList = this.getHoldRequests();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        this.relayQueue.execute(queue);
    }

    public void releaseHoldReply(){
        this.setSendHandler(null);
        List<RelayMessage> msgList = this.getReleaseHoldReplies();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        this.relayQueue.execute(queue);
    }

    public void releaseHoldRequest(Handler sendHandler){
        this.setSendHandler(sendHandler);
        List<RelayMessage> msgList = this.getReleaseHoldRequests();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        this.relayQueue.execute(queue);
    }

    public void unlockRequest(Handler sendHandler){
        this.setSendHandler(sendHandler);
        List<RelayMessage> msgList = this.getUnlockRequests();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        // Unlock and option requests use the two-argument execute with 3. Other senders use 0, 1
        // or the one-argument form.
        this.relayQueue.execute(queue, 3);
    }

    public void outOptionRequest(Handler sendHandler){
        this.setSendHandler(sendHandler);
        List<RelayMessage> msgList = this.getOptionRequests();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        this.relayQueue.execute(queue, 3);
    }

    public void reCallReplies(){
        this.setSendHandler(null);
        List<RelayMessage> msgList = this.getReCallReplies();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        this.relayQueue.execute(queue);
    }

    public void readyNfy(Handler sendHandler){
        this.setSendHandler(sendHandler);
        List<RelayMessage> msgList = this.getReadyNfy();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(msgList);
        this.relayQueue.execute(queue, 0);
    }

    public void replyAddReceiveSendUser(Handler sendHandler){
        // Marks the call as incoming. It then starts two separate queues: the receive-user steps
        // with 0 and the send-user steps with 1.
        this.status = Status.INCOMING;;
        this.setSendHandler(sendHandler);
        List<RelayMessage> relayAddReceiveRequests = getAddReceiveUserRequests();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<RelayMessage>(relayAddReceiveRequests);
        this.relayQueue.execute(queue, 0);

        List<RelayMessage> relaySendReceiveRequests = getAddSendUserRequests();
        queue = new LinkedBlockingQueue<RelayMessage>(relaySendReceiveRequests);
        this.relayQueue.execute(queue, 1);
    }

    /**
     * Copies the base class's send-user steps into a new LinkedList, so callers can extend the
     * result without touching the base list.
     */
    public List getAddSendUserRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        List<RelayMessage> teatList = getAddSndUserRequests();
        requests.addAll(teatList);
        return requests;
    }

    /**
     * Queues the reconnect sequence. Building it also sets isReconnect.
     */
    public void reconnect(Handler sendHandler){
        this.setSendHandler(sendHandler);;
        List<RelayMessage> reqList = getReconnectRequest();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<>(reqList);
        this.relayQueue.execute(queue);
    }

    /**
     * Playback sequence: station relay steps, then VIEW_REC_DT_REQ waiting up to 13000 for
     * VIEW_REC_DT_REP, then the add-receive-user steps, then READY_NFY.
     */
    public List getRecordingDataRequests(final int mediaIdx, AiaccLibSignalingPrm signalingPrm){
        List<RelayMessage> requests = new LinkedList<>();
        AiaccLibSignalingPrm aiaccLibSignalingPrm = new AiaccLibSignalingPrm();
        aiaccLibSignalingPrm.setnMediaIdx(mediaIdx);
        requests.addAll(getStaRelayRequests(signalingPrm));

        requests.add(new RelayMessage(AiaccLibMsgID.VIEW_REC_DT_REQ, AiaccLibMsgID.VIEW_REC_DT_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                // The request carries only the media index captured at build time, in a fresh
                // parameter object.
                AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
                signalingPrm.setnMediaIdx(mediaIdx);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                // After the recording request fires, the reserve relay parameter becomes the
                // active relay parameter for the steps that follow.
                msg.setRelayPrm(msg.getReserveRelayPrm());
                return msg;
            }
        }, 13000));

        requests.addAll(getAddReceiveUserRequests());
        // READY_NFY expects no reply. Its handle message uses the sent message ID and passes the
        // signaling parameter under its simple class name.
        requests.add(new RelayMessage(AiaccLibMsgID.READY_NFY, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                Message handleMsg = Message.obtain();
                handleMsg.what = msg.getMsgId();
                Map<String, Object> objMap = new HashMap<String, Object>();
                objMap.put(AiaccLibSignalingPrm.class.getSimpleName(), msg.getSignalingPrm());
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        }));

        return requests;
    }

    /**
     * Builds the call-start answer. A rejection sends CALL_STA_REQ with expected reply 0 and
     * timeout 0. Any other code waits up to 17000 for CALL_STA_REP; for example, REP_OK waits for
     * CALL_STA_REP.
     */
    public List getCallStartRequests(final int replyCode){
        List<RelayMessage> requests = new LinkedList<>();
        int expectedRepId = 0;
        int timeoutMs = 0;
        // a rejection (603) expects no reply
        switch (replyCode){
            case AiaccLibReplyCode.REP_REJECTION:
                break;
            default:
                expectedRepId = AiaccLibMsgID.CALL_STA_REP;
                timeoutMs = 17000;
                break;
        }

        requests.add(new RelayMessage(AiaccLibMsgID.CALL_STA_REQ ,expectedRepId, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                // Keeps any parameter already on the message and only overwrites the call kind
                // (recorded at CALL_REQ) and the result code.
                AiaccLibSignalingPrm signalingPrm = source.getSignalingPrm();
                if(signalingPrm == null){
                    signalingPrm = new AiaccLibSignalingPrm();
                }
                signalingPrm.setnCallKind(mCallKind);
                signalingPrm.setnRsltCd(replyCode);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                // The handle message is attached only when a message is present. A null message is
                // passed through unchanged.
                if(msg != null){
                    Message handleMsg = Message.obtain();
                    handleMsg.what = msg.getExpectedRepId();
                    msg.setHandleMessage(handleMsg);
                }
                return msg;
            }
        }, timeoutMs));
        return requests;
    }

    /**
     * Sends a cancel with normal clearing as the disconnect reason and expects no reply. The
     * post-fire still reports CALL_CANCEL_REP to the UI, and the leave-user steps follow.
     */
    public List getCallCancelRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        requests.add(new RelayMessage(AiaccLibMsgID.CALL_CANCEL_REQ, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
                signalingPrm.setnCallKind(mCallKind);
                signalingPrm.setnDiscReason(AiaccLibDisconnectReason.NOMAL_CALL_CLEARING);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                Message handleMsg = Message.obtain();
                handleMsg.what = AiaccLibMsgID.CALL_CANCEL_REP;
                Map<String, Object> objMap = new HashMap<String, Object>();
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        }));
        requests.addAll(getLeaveUserRequests());
        return requests;
    }

    /**
     * Answers a received reply. The add-receive-user steps come first, then REP_RCV_NFY carrying
     * the recorded call kind.
     */
    public List getReplyReplies(final AiaccLibSignalingPrm signalingPrm) {
        List<RelayMessage> requests = new LinkedList<>();
        requests.addAll(getAddReceiveUserRequests());

        requests.add(new RelayMessage(AiaccLibMsgID.REP_RCV_NFY, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
                signalingPrm.setnCallKind(mCallKind);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                Map<String, Object> objMap = new HashMap<String, Object>();
                // mFirstAnsweredApply is true when the relay parameter's correspondent ID equals
                // mCorCliId. Objects.equals treats two nulls as equal.
                boolean firstEqual = Objects.equals(mCorCliId, msg.getRelayPrm().getkCorCliId());
                objMap.put("mFirstAnsweredApply", new Boolean(firstEqual));
                Message handleMsg = Message.obtain();
                handleMsg.what = msg.getMsgId();
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        }));
        return requests;
    }

    /**
     * The no-argument form is the accepting reply, using REP_OK.
     */
    public List getReplyRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        requests.addAll(getReplyRequests(AiaccLibReplyCode.REP_OK));
        return requests;
    }

    public List getReplyRequests(final int replyCode){
        List<RelayMessage> requests = new LinkedList<>();
        // a rejection (603) expects no reply
        int expectedRepId = replyCode != AiaccLibReplyCode.REP_REJECTION ? AiaccLibMsgID.REP_RCV_NFY : 0;
        int timeoutMs = replyCode != AiaccLibReplyCode.REP_REJECTION ? 17000 : 0;

        requests.add(new RelayMessage(AiaccLibMsgID.REPLY, expectedRepId, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                AiaccLibSignalingPrm signalingPrm = source.getSignalingPrm();
                if(signalingPrm == null){
                    signalingPrm = new AiaccLibSignalingPrm();
                }
                signalingPrm.setnCallKind(mCallKind);
                signalingPrm.setnRsltCd(replyCode);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                // The UI always receives REP_RCV_NFY with the signaling parameter.
                // mFirstAnsweredApply compares the client_id preference with the parameter's
                // correspondent ID, so with client_id unset ("") and a null correspondent ID it is
                // false.
                AiaccLibSignalingPrm postParam = msg.getSignalingPrm();
                postParam.setnCallKind(mCallKind);
                Message handleMsg = Message.obtain();
                handleMsg.what = AiaccLibMsgID.REP_RCV_NFY;
                Map<String, Object> objMap = new HashMap<String, Object>();
                objMap.put(AiaccLibSignalingPrm.class.getSimpleName(), postParam);
                String clientId = (String) AppPrefs.instance.getPref("client_id", "");
                objMap.put("mFirstAnsweredApply", new Boolean(clientId.equals(postParam.getkCorCliId())));
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        }, timeoutMs));
        return requests;
    }

    public void replyRequest(Handler sendHandler){
        this.setSendHandler(sendHandler);
        List<RelayMessage> msgList = getReplyRequests();
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<>(msgList);
        // The accepting reply runs through execute with 1, while replyCallStart uses 0.
        this.relayQueue.execute(queue, 1);
    }

    public void replyCallStart(Handler sendHandler){
        this.setSendHandler(sendHandler);
        List<RelayMessage> msgList = getCallStartRequests(AiaccLibReplyCode.REP_OK);
        LinkedBlockingQueue<RelayMessage> queue = new LinkedBlockingQueue<>(msgList);
        this.relayQueue.execute(queue, 0);
    }

    /**
     * Rejects a call start with no reply wait, then leaves and resets the media status.
     * getCleanupRequests relies on this builder including its own reset.
     */
    public List getRejectCallStartRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        requests.addAll(getCallStartRequests(AiaccLibReplyCode.REP_REJECTION));
        requests.addAll(getLeaveUserRequests());
        requests.addAll(getResetMedStatusRequests());
        return requests;
    }

    /**
     * A hold reply is a single HOLD_REP with result OK. It waits for nothing and attaches no
     * handle message.
     */
    public List getHoldReplies(){
        List<RelayMessage> requests = new LinkedList<>();
        requests.add(new RelayMessage(AiaccLibMsgID.HOLD_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
                signalingPrm.setnRsltCd(AiaccLibReplyCode.REP_OK);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }));
        return requests;
    }

    public List getHoldRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        // A hold request waits up to 13000 for HOLD_REP and reports that reply ID to the UI with
        // an empty map.
        requests.add(new RelayMessage(AiaccLibMsgID.HOLD_REQ, AiaccLibMsgID.HOLD_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                source.setSignalingPrm(new AiaccLibSignalingPrm());
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                Message handleMsg = Message.obtain();
                handleMsg.what = msg.getExpectedRepId();
                Map<String, Object> objMap = new HashMap<String, Object>();
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        }, 13000));
        return requests;
    }

    /**
     * Screen used for this manager's calls.
     */
    @Override
    public Intent getIntent(){
        return new Intent(getContext(), CallActivity.class);
    }

    /**
     * Sets isReconnect as a side effect of building, even if the list is never queued. Order:
     * leave, add send user, STA_SWITCH_RCV_REQ waiting up to 13000 for its reply, then add receive
     * user.
     */
    public List getReconnectRequest(){
        List<RelayMessage> requests = new LinkedList<>();
        isReconnect = true;
        requests.addAll(getLeaveUserRequests());
        requests.addAll(getAddSndUserRequests());
        requests.add(new RelayMessage(AiaccLibMsgID.STA_SWITCH_RCV_REQ, AiaccLibMsgID.STA_SWITCH_RCV_REP, 13000));
        requests.addAll(getAddReceiveUserRequests());
        return requests;
    }

    public List getReleaseHoldReplies(){
        List<RelayMessage> requests = new LinkedList<>();
        requests.add(new RelayMessage(AiaccLibMsgID.RLS_HOLD_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
                signalingPrm.setnRsltCd(AiaccLibReplyCode.REP_OK);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }));
        return requests;
    }

    public List getReleaseHoldRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        // Mirrors getHoldRequests: sends RLS_HOLD_REQ, waits up to 13000 for RLS_HOLD_REP, and
        // reports that reply ID to the UI.
        requests.add(new RelayMessage(AiaccLibMsgID.RLS_HOLD_REQ, AiaccLibMsgID.RLS_HOLD_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                source.setSignalingPrm(new AiaccLibSignalingPrm());
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                Message handleMsg = Message.obtain();
                handleMsg.what = msg.getExpectedRepId();
                Map<String, Object> objMap = new HashMap<String, Object>();
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        }, 13000));
        return requests;
    }

    public List getChangeConnectionRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        requests.add(new RelayMessage(AiaccLibMsgID.CNCT_CHG_REQ, AiaccLibMsgID.CNCT_CHG_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                // The call ID is read from mCallId when the step fires, not when it is built. A
                // change to mCallId in between is therefore picked up.
                source.setCallId(mCallId);
                source.setSignalingPrm(new AiaccLibSignalingPrm());
                return source;
            }
        }, new MqttMessages.OnPostFireListener() {
            public RelayMessage onPostFire(RelayMessage msg) {
                Message handleMsg = Message.obtain();
                handleMsg.what = msg.getExpectedRepId();
                Map<String, Object> objMap = new HashMap<String, Object>();
                handleMsg.obj = objMap;
                msg.setHandleMessage(handleMsg);
                return msg;
            }
        }, 13000));
        return requests;
    }

    public List getUnlockRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        // Has no listeners. onFire builds the control parameter for this request itself.
        requests.add(new RelayMessage(AiaccLibMsgID.SET_UNLOCK_REQ, AiaccLibMsgID.SET_UNLOCK_REP, 13000));
        return requests;
    }

    public List getOptionRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        requests.add(new RelayMessage(AiaccLibMsgID.OUT_OPTION_REQ, AiaccLibMsgID.OUT_OPTION_REP, 13000));
        return requests;
    }

    public List getCancelCallReplies(){
        List<RelayMessage> requests = new LinkedList<>();
        // Accepts the peer's cancel with result OK and normal clearing, using the recorded call
        // kind. The leave-user steps follow.
        requests.add(new RelayMessage(AiaccLibMsgID.CALL_CANCEL_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest){
                AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
                signalingPrm.setnRsltCd(AiaccLibReplyCode.REP_OK);
                signalingPrm.setnCallKind(mCallKind);
                signalingPrm.setnDiscReason(AiaccLibDisconnectReason.NOMAL_CALL_CLEARING);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }));
        requests.addAll(getLeaveUserRequests());
        return requests;
    }

    public List getReCallReplies(){
        List<RelayMessage> requests = new LinkedList<>();
        // Recall reply with result OK, with no reply wait and no handle message.
        requests.add(new RelayMessage(AiaccLibMsgID.RECALL_REP, new MqttMessages.OnPreFireListener() {
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest){
                AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
                signalingPrm.setnRsltCd(AiaccLibReplyCode.REP_OK);
                source.setSignalingPrm(signalingPrm);
                return source;
            }
        }));
        return requests;
    }

    /**
     * A GDPR-not-set reply is not a rejection, so it still waits up to 17000 for REP_RCV_NFY
     * before the leave and media-status reset steps run.
     */
    public List getGdprNoSetReplyRequests(){
        List<RelayMessage> requests = new LinkedList<>();
        requests.addAll(getReplyRequests(AiaccLibReplyCode.REP_GDPR_NO_SET));
        requests.addAll(getLeaveUserRequests());
        requests.addAll(getResetMedStatusRequests());
        return requests;
    }
    /**
     * READY_NFY with an empty signaling parameter and no post-fire, so the UI is not notified when
     * it is sent.
     */
    public List getReadyNfy(){
        List<RelayMessage> requests = new LinkedList<RelayMessage>();
        requests.add(new RelayMessage(AiaccLibMsgID.READY_NFY, new MqttMessages.OnPreFireListener() {
            @Override
            public RelayMessage onPreFire(RelayMessage source, RelayMessage dest) {
                source.setSignalingPrm(new AiaccLibSignalingPrm());
                return source;
            }
        }));
        return requests;
    }
}
