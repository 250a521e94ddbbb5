/*
 * Bridges the AiacclibModule wrapper calls and the app's screens. Most *_req methods start a new
 * thread, make the matching wrap_* call and, when it returns nonzero, post a Message to whichever
 * screen Handlers are registered in the static fields. The *_rcv methods take incoming results,
 * clean up record names where needed and post them to the same Handlers. notification_rcv also
 * builds a JSON payload for PushController. Cp status outcomes go to the optional callback instead
 * of the Handlers whenever one is set.
 */
package jp.co.ixtevan.aiacclibjni;

import android.os.Handler;
import android.os.Message;

import app.util.AppUtils;

import app.push.PushController;
import app.settings.CloudReporter;
import app.prefs.AppPrefs;

import jp.co.ixtevan.aiacclibdef.AiaccLibAlarmListPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibMsgID;
import jp.co.ixtevan.aiacclibdef.AiaccLibLockedStsDtPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibNotificationPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPartPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibTermInfoPrm;

import org.json.JSONObject;

/**
 * One lazily created instance holds the callback, but the Handlers are static, so every caller
 * shares the same set of registered screens.
 */
public class InfoManager {
    public static final String TAG = InfoManager.class.getSimpleName();

    public static InfoManager ourInstance;

    /**
     * A null Handler means that screen receives nothing. Every post checks for null first, so a
     * result that arrives while its screen is not registered is dropped, not held.
     */
    public static Handler alarmListActivityHandler;
    public static Handler lockStatusActivityHandler;
    public static Handler videoListActivityHandler;
    public static Handler securityActivityHandler;
    public static Handler menuActivityHandler;
    public static Handler alarmActivityHandler;

    public static final int MAX_LOCK_REQUEST_COUNT = 5;

    /**
     * When non-null, cp status outcomes from get_cp_status_req and from mainUnitCtrl_rcv
     * (GET_CP_STS_REP or SET_CP_REP) go only here, and the security and menu Handlers get nothing.
     * set_cp_req never uses it.
     */
    public GetCpStatusCallback callback;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static InfoManager getInstance(){
        if(ourInstance == null){
            ourInstance = new InfoManager();
        }
        return ourInstance;
    }

    /**
     * A nonzero return is the error code and is reported at once. A zero return posts nothing from
     * this thread; the callback then hears 0 only if mainUnitCtrl_rcv is later called with
     * GET_CP_STS_REP.
     */
    public void get_cp_status_req(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibMainUnitCtrlPrm prm = new AiaccLibMainUnitCtrlPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                short ret = 0;

                ret = acc.wrap_get_cp_status_req(prm);
                if (ret != 0) {

                    // The callback runs on this worker thread, not the main thread, so it must not
                    // touch views directly.
                    if (null != callback) {
                        callback.didGetCpStatus(ret);
                    } else {
                        // The second handler gets a copy, since a Message that is already
                        // queued cannot be sent again.
                        Message m = Message.obtain();
                        m.what = AiaccLibMsgID.GET_CP_STS_REP;
                        m.obj = null;
                        if (securityActivityHandler != null) {
                            securityActivityHandler.sendMessage(m);
                        }
                        if (menuActivityHandler != null) {
                            menuActivityHandler.sendMessage(Message.obtain(m));
                        }
                    }
                }
            }
        }).start();
    }
    /**
     * On failure the screen gets only GET_REC_LIST_REQ with a null obj, so the error code is not
     * passed along, unlike get_recording_list_part_req.
     */
    public void get_recording_list_req(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibRecListPrm prm = new AiaccLibRecListPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                short ret = 0;

                ret = acc.wrap_get_recording_list_req(prm);
                if (ret != 0) {

                    Message m = Message.obtain();
                    m.what = AiaccLibMsgID.GET_REC_LIST_REQ;
                    m.obj = null;
                    if(videoListActivityHandler != null){
                        videoListActivityHandler.sendMessage(m);
                    }
                }
            }
        }).start();
    }

    /**
     * nDataNo can be read inside the anonymous class because it is effectively final. On a nonzero
     * return the code is stored with setnRsltCd and the parameter object travels as obj.
     */
    public void get_recording_list_part_req(int nDataNo){

        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibRecListPartPrm prm = new AiaccLibRecListPartPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                short ret = 0;
                prm.setusDataNo(nDataNo);

                ret = acc.wrap_get_recording_list_part_req(prm);
                if (ret != 0) {

                    Message m = Message.obtain();
                    m.what = AiaccLibMsgID.GET_REC_LIST_PART_REQ;
                    prm.setnRsltCd(ret);
                    m.obj = prm;
                    if(videoListActivityHandler != null){
                        videoListActivityHandler.sendMessage(m);
                    }
                }
            }
        }).start();
    }

    /**
     * Failure goes to the lock-status Handler and, as a copy, to the menu Handler, as
     * GET_LOCK_STS_REP with a null obj.
     */
    public void get_lock_status_req(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibLockedStsDtPrm prm = new AiaccLibLockedStsDtPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                short ret = 0;

                ret = acc.wrap_get_lock_status_req(prm);
                if(ret != 0){

                    Message m = Message.obtain();
                    m.what = AiaccLibMsgID.GET_LOCK_STS_REP;
                    m.obj = null;
                    if(lockStatusActivityHandler != null){
                        lockStatusActivityHandler.sendMessage(m);
                    }
                    if(menuActivityHandler != null){
                        menuActivityHandler.sendMessage(Message.obtain(m));
                    }
                }
            }
        }).start();
    }

    /**
     * Only the lock-status Handler hears of a nonzero return, as SET_LOCK_REP.
     */
    public void lock_req(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibMainUnitCtrlPrm prm = new AiaccLibMainUnitCtrlPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                short ret = 0;

                ret = acc.wrap_lock_req(prm);
                if(ret != 0){

                    Message m = Message.obtain();
                    m.what = AiaccLibMsgID.SET_LOCK_REP;
                    m.obj = null;
                    if(lockStatusActivityHandler != null){
                        lockStatusActivityHandler.sendMessage(m);
                    }
                }
            }
        }).start();
    }

    public void operate_camera_req(){
    }

    /**
     * The failure Message carries the parameter object as SET_CP_REQ. Setting the code after
     * assigning obj still works, because obj refers to that same object.
     */
    public void set_cp_req(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibMainUnitCtrlPrm prm = new AiaccLibMainUnitCtrlPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                short ret = 0;

                ret = acc.wrap_set_cp_req(prm);
                if(ret != 0){

                    Message m = Message.obtain();
                    m.what = AiaccLibMsgID.SET_CP_REQ;
                    m.obj = prm;
                    prm.setnRsltCd(ret);
                    // As in get_cp_status_req, the second handler gets a copy.
                    if(securityActivityHandler != null){
                        securityActivityHandler.sendMessage(m);
                    }
                    if(menuActivityHandler != null){
                        menuActivityHandler.sendMessage(Message.obtain(m));
                    }
                }
            }
        }).start();
    }

    /**
     * The stored client_id is used as both the requesting and the deleted client, plus the server
     * URL. A missing pref gives empty strings for both. The return value is ignored, and no screen
     * is told the outcome.
     */
    public void delete_term_info_req(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibTermInfoPrm prm = new AiaccLibTermInfoPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                prm.setkCliId((String) AppPrefs.instance.getPref("client_id", ""));
                prm.setkDelCliId((String) AppPrefs.instance.getPref("client_id", ""));
                prm.setkURL(AppUtils.getServerUrl());

                acc.wrap_delete_term_info_req(prm);
            }
        }).start();
    }

    /**
     * Failure reaches the alarm-list Handler as GET_ALM_LIST_REP with a null obj.
     */
    public void get_alarm_list_req(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibAlarmListPrm prm = new AiaccLibAlarmListPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                short ret = 0;

                ret = acc.wrap_get_alarm_list_req(prm);
                if(ret != 0){

                    Message m = Message.obtain();
                    m.what = AiaccLibMsgID.GET_ALM_LIST_REP;
                    m.obj = null;
                    if(alarmListActivityHandler != null){
                        alarmListActivityHandler.sendMessage(m);
                    }
                }
            }
        }).start();
    }

    /**
     * Failure goes to the alarm-list Handler as STOP_ALM_REP; the alarm Handler is not told.
     */
    public void stop_alarm_req(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                AiaccLibMainUnitCtrlPrm prm = new AiaccLibMainUnitCtrlPrm();
                AiacclibModule acc = AiacclibModule.getInstance();

                short ret = 0;

                ret = acc.wrap_stop_alarm_req(prm);
                if(ret != 0){

                    Message m = Message.obtain();
                    m.what = AiaccLibMsgID.STOP_ALM_REP;
                    m.obj = null;
                    if(alarmListActivityHandler != null){
                        alarmListActivityHandler.sendMessage(m);
                    }
                }

            }
        }).start();
    }

    /**
     * Runs on the caller's thread and edits perm in place before posting it, so the screen
     * receives the altered lists.
     */
    public void recList_rcv(int nMessage, AiaccLibRecListPrm perm){

        // 半角@の入っていた場合は、@を除く
        for (int i = 0; i < perm.getkRecLst().size(); i++){
            // Only entries exactly equal to "@" are emptied, a name like "a@b" keeps its @, and
            // nulls are skipped. Example: {"@", null, "x"} becomes {"", null, "x"}.
            for (int j = 0; j < perm.getkRecLst().get(i).getAkName().length; j++){
                if (perm.getkRecLst().get(i).getAkName()[j] != null){
                    if (perm.getkRecLst().get(i).getAkName()[j].equals("@")){
                        perm.getkRecLst().get(i).setakName("",j);
                    }
                }
            }
        }

        Message m = Message.obtain();
        m.what = nMessage;
        m.obj = perm;
        if(videoListActivityHandler != null){
            videoListActivityHandler.sendMessage(m);
        }
    }

    /**
     * Same clean-up and posting as recList_rcv, for the partial list type.
     */
    public void recListPart_rcv(int nMessage, AiaccLibRecListPartPrm perm){

        // 半角@の入っていた場合は、@を除く
        for (int i = 0; i < perm.getkRecLst().size(); i++){
            for (int j = 0; j < perm.getkRecLst().get(i).getAkName().length; j++){
                if (perm.getkRecLst().get(i).getAkName()[j] != null){
                    if (perm.getkRecLst().get(i).getAkName()[j].equals("@")){
                        perm.getkRecLst().get(i).setakName("",j);
                    }
                }
            }
        }
        Message m = Message.obtain();
        m.what = nMessage;
        m.obj = perm;
        if(videoListActivityHandler != null){
            videoListActivityHandler.sendMessage(m);
        }
    }

    /**
     * Routes a result by message id. For any other id, or when the callback takes a cp result, the
     * obtained Message is not sent.
     */
    public void mainUnitCtrl_rcv(int nMessage, AiaccLibMainUnitCtrlPrm perm){


        Message m = Message.obtain();
        m.what = nMessage;
        m.obj = perm;

        switch (nMessage){
            case AiaccLibMsgID.STOP_ALM_REP:
                if(alarmListActivityHandler != null){
                    alarmListActivityHandler.sendMessage(m);
                }
                break;
            case AiaccLibMsgID.SET_LOCK_REP:
                if(lockStatusActivityHandler != null){
                    lockStatusActivityHandler.sendMessage(m);
                }
                break;
            case AiaccLibMsgID.GET_CP_STS_REP:
            case AiaccLibMsgID.SET_CP_REP:
                // The callback gets 0 for both ids and does not receive perm.
                if (null != callback) {
                    callback.didGetCpStatus(0);
                } else {
                    // As in get_cp_status_req, the second handler gets a copy.
                    if(securityActivityHandler != null){
                        securityActivityHandler.sendMessage(m);
                    }
                    if(menuActivityHandler != null){
                        menuActivityHandler.sendMessage(Message.obtain(m));
                    }
                }
                break;
        }
    }

    /**
     * Both recipients share one perm object, since Message.obtain(m) copies the obj reference, not
     * the object.
     */
    public void lockedStsDt_rcv(int nMessage, AiaccLibLockedStsDtPrm perm){

        // The lock-status handler gets the Message and the menu handler a copy of it.
        Message m = Message.obtain();
        m.what = nMessage;
        m.obj = perm;

        if(lockStatusActivityHandler != null){
            lockStatusActivityHandler.sendMessage(m);
        }

        if(menuActivityHandler != null){
            menuActivityHandler.sendMessage(Message.obtain(m));
        }
    }

    public void alarmList_rcv(int nMessage, AiaccLibAlarmListPrm perm){

        Message m = Message.obtain();
        m.what = nMessage;
        m.obj = perm;
        if(alarmListActivityHandler != null){
            alarmListActivityHandler.sendMessage(m);
        }
    }

    /**
     * Posts to the alarm screen if one is registered, then forwards a JSON summary to
     * PushController even when no screen is open.
     */
    public void notification_rcv(int nMessage, AiaccLibNotificationPrm perm){

        if (alarmActivityHandler != null){
                Message m = Message.obtain();
                m.what = nMessage;
                m.obj = perm;
                alarmActivityHandler.sendMessage(m);
        }
        JSONObject msgData = new JSONObject();
        // Indexes 0 and 1 need at least two text entries. With fewer, the exception is printed and
        // reported, and msgData still goes on with only the keys put before the failure.
        try {
            msgData.put("MID", nMessage);
            msgData.put("CLIID", perm.getkCliId());
            msgData.put("SID", perm.getkSeqId());
            msgData.put("TTL1", perm.getAkTxtInf()[0].getkTitle());
            msgData.put("TTL2", perm.getAkTxtInf()[1].getkTitle());
            msgData.put("TXT1", perm.getAkTxtInf()[0].getkTxtDt());
            msgData.put("TXT2", perm.getAkTxtInf()[1].getkTxtDt());
            msgData.put("ALMNEC", perm.getnAlmNec());
        } catch (Exception e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
        }

        PushController.getInstance().onPushReceived(msgData);
    }

    public static Handler getAlarmListActivityHandler() {
        return alarmListActivityHandler;
    }

    /**
     * Passing null clears the registration, so later results for that screen are dropped.
     */
    public static void setAlarmListActivityHandler(Handler alarmListActivityHandler) {
        InfoManager.alarmListActivityHandler = alarmListActivityHandler;
    }

    public static Handler getLockStatusActivityHandler() {
        return lockStatusActivityHandler;
    }

    public static void setLockStatusActivityHandler(Handler lockStatusActivityHandler) {
        InfoManager.lockStatusActivityHandler = lockStatusActivityHandler;
    }

    public static Handler getVideoListActivityHandler() {
        return videoListActivityHandler;
    }

    public static void setVideoListActivityHandler(Handler videoListActivityHandler) {
        InfoManager.videoListActivityHandler = videoListActivityHandler;
    }

    public static Handler getSecurityActivityHandler() {
        return securityActivityHandler;
    }

    public static void setSecurityActivityHandler(Handler securityActivityHandler) {
        InfoManager.securityActivityHandler = securityActivityHandler;
    }

    public static Handler getMenuActivityHandler() {
        return menuActivityHandler;
    }

    public static void setMenuActivityHandler(Handler menuActivityHandler) {
        InfoManager.menuActivityHandler = menuActivityHandler;
    }

    public static Handler getAlarmActivityHandler() {
        return alarmActivityHandler;
    }

    public static void setAlarmActivityHandler(Handler alarmActivityHandler) {
        InfoManager.alarmActivityHandler = alarmActivityHandler;
    }

    /**
     * error is the nonzero return of wrap_get_cp_status_req, or 0 from mainUnitCtrl_rcv for
     * GET_CP_STS_REP or SET_CP_REP.
     */
    public interface GetCpStatusCallback {
        void didGetCpStatus(int error);
    }
}
