/*
 * Carries everything needed for one outgoing relay request: the message ID, call ID, the reply ID
 * to wait for, a timeout, optional listeners called before and after sending, optional parameter
 * objects for the relay, media, main-unit, signalling and IP/port libraries, and an Android
 * Message. All fields are public and mutable, and each also has a getter and setter, so callers
 * may use either form. The constructor overloads all chain down to the single-argument one, which
 * sets the shared defaults.
 */
package jp.co.ixtevan.aiacclibjni;

import android.os.Message;

import app.util.MqttMessages;
import app.util.MqttMessages.OnPostFireListener;
import app.util.MqttMessages.OnPreFireListener;

import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibMediaPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRelayPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibTermRemoteIpPortPrm;

public class RelayMessage {

    public static final String KEY_RELAY_PARAM_FOR_START_ICE = "RESERVE_RELAY_PARAM_FOR_START_ICE";
    /**
     * The message ID is the only value that every constructor requires. getEmptyMessage sets it to
     * 0.
     */
    public int msgId;
    public String callId;
    /**
     * Reply ID to wait for. It stays 0 unless a constructor that takes expectedRepId, or the
     * setter, is used.
     */
    public int expectedRepId;
    public int timeout;
    public boolean needDelayAiaccLibModule;

    /**
     * Either listener may be null. Overloads that take only one listener pass null for the other.
     */
    public MqttMessages.OnPreFireListener onPreFireListener;
    public MqttMessages.OnPostFireListener onPostFireListener;

    public AiaccLibRelayPrm relayPrm;
    /**
     * Written only through setReserveRelayPrm, which stores a new instance built from the argument
     * instead of the caller's reference.
     */
    public AiaccLibRelayPrm reserveRelayPrm;
    public AiaccLibMediaPrm mediaPrm;
    public AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm;
    public AiaccLibSignalingPrm signalingPrm;
    public AiaMedLibTermRemoteIpPortPrm ipPortPrm;

    /**
     * Stays null unless it is set. getEmptyMessage is the only shown code that fills it in.
     */
    public Message handleMessage;

    /**
     * Every other constructor ends up here, so after construction callId is "" rather than null,
     * and timeout and expectedRepId are 0 unless a caller overrides them.
     */
    public RelayMessage(int msgId) {
        this.msgId = msgId;
        this.callId = "";
        this.timeout = 0;
        this.expectedRepId = 0;
    }

    public RelayMessage(int msgId, OnPreFireListener onPreFireListener) {
        this(msgId, onPreFireListener, null);
    }

    public RelayMessage(int msgId, OnPostFireListener onPostFireListener) {
        this(msgId, null, onPostFireListener);
    }

    /**
     * Sets both listeners after the base defaults. Either one may be null.
     */
    public RelayMessage(int msgId, OnPreFireListener onPreFireListener, OnPostFireListener onPostFireListener) {
        this(msgId);
        this.onPreFireListener = onPreFireListener;
        this.onPostFireListener = onPostFireListener;
    }

    /**
     * Example: new RelayMessage(5, pre, 3000) chains to (5, pre, null) and then to (5), giving
     * callId "" and expectedRepId 0. The timeout is then set to 3000.
     */
    public RelayMessage(int msgId, OnPreFireListener onPreFireListener, int timeout) {
        this(msgId, onPreFireListener, null);
        this.timeout = timeout;
    }

    public RelayMessage(int msgId, OnPostFireListener onPostFireListener, int timeout) {
        this(msgId, null, onPostFireListener);
        this.timeout = timeout;
    }

    public RelayMessage(int msgId, OnPreFireListener onPreFireListener, OnPostFireListener onPostFireListener,
            int timeout) {
        this(msgId, onPreFireListener, onPostFireListener);
        this.timeout = timeout;
    }

    /**
     * Keeps the base defaults and overrides only the expected reply ID.
     */
    public RelayMessage(int msgId, int expectedRepId) {
        this(msgId);
        this.expectedRepId = expectedRepId;
    }

    public RelayMessage(int msgId, int expectedRepId, OnPreFireListener onPreFireListener) {
        this(msgId, expectedRepId, onPreFireListener, null);
    }

    public RelayMessage(int msgId, int expectedRepId, OnPostFireListener onPostFireListener) {
        this(msgId, expectedRepId, null, onPostFireListener);
    }

    /**
     * Sets the reply ID first through the (msgId, expectedRepId) overload, then assigns both
     * listeners.
     */
    public RelayMessage(int msgId, int expectedRepId, OnPreFireListener onPreFireListener,
            OnPostFireListener onPostFireListener) {
        this(msgId, expectedRepId);
        this.onPreFireListener = onPreFireListener;
        this.onPostFireListener = onPostFireListener;
    }

    public RelayMessage(int msgId, int expectedRepId, int timeout) {
        this(msgId, expectedRepId);
        this.timeout = timeout;
    }

    public RelayMessage(int msgId, int expectedRepId, OnPreFireListener onPreFireListener, int timeout) {
        this(msgId, expectedRepId, onPreFireListener, null);
        this.timeout = timeout;
    }

    public RelayMessage(int msgId, int expectedRepId, OnPostFireListener onPostFireListener, int timeout) {
        this(msgId, expectedRepId, null, onPostFireListener);
        this.timeout = timeout;
    }

    /**
     * Chains through the (msgId, expectedRepId, timeout) overload and assigns the listeners
     * afterwards. The end state matches the other listener overloads.
     */
    public RelayMessage(int msgId, int expectedRepId, OnPreFireListener onPreFireListener,
            OnPostFireListener onPostFireListener, int timeout) {
        this(msgId, expectedRepId, timeout);
        this.onPreFireListener = onPreFireListener;
        this.onPostFireListener = onPostFireListener;
    }

    /**
     * Builds a placeholder request with msgId 0 and an attached Android Message whose what is also
     * 0.
     */
    public static RelayMessage getEmptyMessage() {
        RelayMessage msg = new RelayMessage(0);
        // Message.obtain takes an instance from the platform's global message pool instead of
        // allocating a new one each time.
        Message handleMsg = Message.obtain();
        handleMsg.what = 0;
        msg.setHandleMessage(handleMsg);
        return msg;
    }

    public boolean isNeedDelayAiaccLibModule() {
        return needDelayAiaccLibModule;
    }

    public void setNeedDelayAiaccLibModule(boolean needDelayAiaccLibModule) {
        this.needDelayAiaccLibModule = needDelayAiaccLibModule;
    }

    public int getExpectedRepId() {
        return expectedRepId;
    }

    public void setExpectedRepId(int expectedRepId) {
        this.expectedRepId = expectedRepId;
    }

    public Message getHandleMessage() {
        return handleMessage;
    }

    public void setHandleMessage(Message message) {
        this.handleMessage = message;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public AiaccLibRelayPrm getRelayPrm() {
        return relayPrm;
    }

    public void setRelayPrm(AiaccLibRelayPrm relayParam) {
        this.relayPrm = relayParam;
    }

    /**
     * The relayPrm argument goes into the AiaccLibRelayPrm constructor, and the stored object is
     * the new instance, not the argument.
     */
    public void setReserveRelayPrm(AiaccLibRelayPrm relayPrm) {
        this.reserveRelayPrm = new AiaccLibRelayPrm(relayPrm);
    }

    public AiaccLibRelayPrm getReserveRelayPrm() {
        return reserveRelayPrm;
    }

    public AiaccLibMediaPrm getMediaPrm() {
        return mediaPrm;
    }

    public void setMediaPrm(AiaccLibMediaPrm mediaPrm) {
        this.mediaPrm = mediaPrm;
    }

    public AiaccLibMainUnitCtrlPrm getMainUnitCtrlPrm() {
        return mainUnitCtrlPrm;
    }

    public void setMainUnitCtrlPrm(AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm) {
        this.mainUnitCtrlPrm = mainUnitCtrlPrm;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }


    public OnPreFireListener getOnPreFireListener() {
        return onPreFireListener;
    }

    public void setOnPreFireListener(OnPreFireListener onPreFireListener) {
        this.onPreFireListener = onPreFireListener;
    }

    public OnPostFireListener getOnPostFireListener() {
        return onPostFireListener;
    }

    public void setOnPostFireListener(OnPostFireListener onPostFireListener) {
        this.onPostFireListener = onPostFireListener;
    }

    public AiaccLibSignalingPrm getSignalingPrm() {
        return signalingPrm;
    }

    public void setSignalingPrm(AiaccLibSignalingPrm signalingPrm) {
        this.signalingPrm = signalingPrm;
    }

    public AiaMedLibTermRemoteIpPortPrm getIpPortPrm() {
        return ipPortPrm;
    }

    public void setIpPortPrm(AiaMedLibTermRemoteIpPortPrm ipPortPrm) {
        this.ipPortPrm = ipPortPrm;
    }

}
