/*
 * Fetches room, terminal and application status from the native access library on background
 * threads and caches the replies for the UI. Each request method first registers a local broadcast
 * receiver, then calls the library on a new thread. The reply comes back through the static
 * sendBroadcast overloads, which are invoked elsewhere. The matching receiver unregisters itself
 * and then either rebuilds the rmDt map (setRoomData) or saves server and version settings to
 * AppPrefs (rcvAplStatus). The Callback is notified when a request call returns non-zero or when a
 * reply has been processed. The query methods read only the cached map.
 */
package jp.co.ixtevan.aiacclibjni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixtevan.aiacclibdef.AiaccLibAplStatusPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibAlarmStatusCode;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibCameraConnect;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibKeyTypeCode;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibMsgID;
import jp.co.ixtevan.aiacclibdef.AiaccLibIotPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibLockedStsDtPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRmSeqInfoPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibTermDtPrm;
import jp.co.ixtevan.josmartphone.MyApplication;

public class RoomDataManager {

    public static final String TAG = "RoomDataManager";
    public static final String ACTION_GET_ROOM_INFO_RCV = "ACTION_GET_ROOM_INFO_RCV";
    public static final String ACTION_APL_STATUS_RCV = "ACTION_APL_STATUS_RCV";
    /**
     * Result code of the most recent reply. setRoomData and rcvAplStatus both overwrite it, so it
     * reflects whichever reply was processed last.
     */
    public int mRsltCd; // 取得結果

    /**
     * Top-level keys are TERM_INF_NUM, SEC_ALM_SP and ALM_STS, plus TERM_INF, which maps each
     * terminal ID to a map keyed by the per-terminal DtDef constants. The map is empty until
     * setRoomData runs for the first time.
     */
    public HashMap<String, Object> rmDt = new HashMap<>();

    /**
     * noticeCode is 80001 for room-info results, 80002 for application-status results, or a
     * library message ID for failures in lockCpRoomStatusReq. result is either the library return
     * code or the reply's result code.
     */
    public interface Callback {

        void didSetRoomData(int noticeCode, int result);
    }

    /**
     * String keys used in rmDt and in the per-terminal maps that setRoomData builds.
     */
    public static final class DtDef {
        // 部屋構成番号情報数
        public static final String TERM_INF_NUM = "TERM_INF_NUM";
        // 秘神呼出し許可設定
        public static final String SEC_ALM_SP = "SEC_ALM_SP";
        // 警報報出状態
        public static final String ALM_STS = "ALM_STS";
        // 端末情報
        public static final String TERM_INF = "TERM_INF";
        // 処理フラグ
        public static final String PROC_FLG = "PROC_FLG";
        public static final String TERM_PROP = "TERM_PROP";
        // 端末種別（重複なし）
        public static final String TERM_KIND = "TERM_KIND";
        // 端末名称
        public static final String TERM_NAME = "TERM_NAME";
        // CMR状態設定
        public static final String CMR_STS = "CMR_STS";
        // 玄関鍵種別
        public static final String ENT_KY_TP = "ENT_KY_TP";

    }

    /**
     * Each background thread copies this into a local variable before the null check, so the check
     * and the call use the same reference.
     */
    public Callback mCallback;

    public void setCallback(Callback callback) {

        mCallback = callback;
    }

    public HashMap<String, Object> getRoomData() {

        return rmDt;
    }

    /**
     * Returns null if room data has not been loaded yet or if termID has no entry. The casts rely
     * on setRoomData having built the nested maps.
     */
    public HashMap<String, Object> getTermData(int termID) {

        HashMap<Integer, Object> terminalDataList;
        if (rmDt != null && rmDt.containsKey(DtDef.TERM_INF)) {
            terminalDataList = (HashMap<Integer, Object>) rmDt.get(DtDef.TERM_INF);
        } else {
            terminalDataList = null;
        }

        if (terminalDataList == null) {
            return null;
        }

        // 引数で指定された端末IDのデータを取得
        HashMap<String, Object> terminalData = null;
        if (terminalDataList.containsKey(termID)) {
            terminalData = (HashMap<String, Object>) terminalDataList.get(termID);
        }

        return terminalData;
    }

    /**
     * Returns null until setRoomData has stored TERM_INF.
     */
    public HashMap<Integer, Object> getTermDataList() {

        return (HashMap<Integer, Object>) rmDt.get(DtDef.TERM_INF);
    }

    /**
     * Returns false for an unknown terminal. Otherwise it compares the cached CMR_STS value with
     * CONNECT. setRoomData always stores CMR_STS for each terminal.
     */
    public boolean hasCamera(int termId) {

        boolean dataRet = false;

        if (getTermData(termId) != null) {
            if (((Integer) getTermData(termId).get(DtDef.CMR_STS)).intValue() == AiaccLibCameraConnect.CONNECT) {
                dataRet = true;
            }
        }
        return dataRet;
    }

    /**
     * Same pattern as hasCamera, but it checks the entrance key type against ELECTRIC_LOCKABLE.
     */
    public boolean hasLockableKey(int termId) {

        boolean dataRet = false;

        if (getTermData(termId) != null) {
            if (((Integer) getTermData(termId).get(DtDef.ENT_KY_TP)).intValue() == AiaccLibKeyTypeCode.ELECTRIC_LOCKABLE) {
                dataRet = true;
            }
        }
        return dataRet;
    }

    /**
     * Same as hasLockableKey, but it matches ELECTRIC_UNLOCKABLE instead.
     */
    public boolean hasUnlockableKey(int termId) {

        boolean dataRet = false;

        if (getTermData(termId) != null) {
            if (((Integer) getTermData(termId).get(DtDef.ENT_KY_TP)).intValue() == AiaccLibKeyTypeCode.ELECTRIC_UNLOCKABLE) {
                dataRet = true;
            }
        }
        return dataRet;
    }

    /**
     * 警報報出状態
     */
    public boolean isReported() {

        // Returns false when no alarm status has been cached yet. Otherwise it returns true only
        // when the status equals REPORT.
        boolean dataRet = false;

        if (getRoomData().containsKey(DtDef.ALM_STS)) {
            if (((Integer) getRoomData().get(DtDef.ALM_STS)).intValue() == AiaccLibAlarmStatusCode.REPORT) {
                dataRet = true;
            }
        }
        return dataRet;
    }

    /**
     * 警報報出無対応
     */
    public boolean isAlarmUnsupport() {

        boolean dataRet = false;

        if (getRoomData().containsKey(DtDef.ALM_STS)) {
            if (((Integer) getRoomData().get(DtDef.ALM_STS)).intValue() == AiaccLibAlarmStatusCode.UNSUPPORT_ALARM) {
                dataRet = true;
            }
        }
        return dataRet;
    }

    /**
     * 秘神呼出し可能
     */
    public boolean isSecAlmSp() {

        boolean dataRet = false;

        if (getRoomData().containsKey(DtDef.SEC_ALM_SP)) {
            // Any non-zero value counts as permitted. A missing key gives false.
            if (((Integer) getRoomData().get(DtDef.SEC_ALM_SP)).intValue() != 0) {
                dataRet = true;
            }
        }
        return dataRet;
    }

    /**
     * Counts the terminals of kind D_ENT_DOOR_M whose key type is lockable or unlockable, and
     * returns true only when the count is exactly one. For example, two such doors give 2, so the
     * result is false. It iterates TERM_INF directly, so setRoomData must have run first.
     */
    public boolean isKeyOne() {

        int countCpjr = 0;

        HashMap<Integer, Object> termDataList = getTermDataList();
        for (Map.Entry<Integer, Object> entry : termDataList.entrySet()) {
            HashMap<String, Object> terminalData = (HashMap<String, Object>) entry.getValue();
            int aKeyTp = ((Integer) terminalData.get(DtDef.ENT_KY_TP)).intValue();
            int aTermKind = ((Integer) terminalData.get(DtDef.TERM_KIND)).intValue();
            if (aTermKind == AiaccLibDef.D_ENT_DOOR_M && (aKeyTp == AiaccLibKeyTypeCode.ELECTRIC_LOCKABLE || aKeyTp == AiaccLibKeyTypeCode.ELECTRIC_UNLOCKABLE)) {
                countCpjr++;
            }
        }
        return (countCpjr == 1) ? true : false;
    }

    /**
     * Issues up to three library requests in order on one background thread: room info, CP status
     * (only when the flag is set), then lock status. It stops at the first non-zero return and
     * reports that code through the callback. Only the room-info reply is handled by this class,
     * through notificationReceiver.
     */
    public void lockCpRoomStatusReq(boolean isProductVersionAdvance) {

        // The receiver is registered before the thread starts, so the room-info reply broadcast
        // cannot arrive before anything is listening.
        setBroadcast();

        new Thread(new Runnable() {

            @Override
            public void run() {

                // get_room_info_req
                AiacclibModule aiaccLibModule = AiacclibModule.getInstance();
                AiaccLibRmSeqInfoPrm param = new AiaccLibRmSeqInfoPrm();
                short ret = aiaccLibModule.wrap_get_room_info_req(param);
                if (ret != 0) {
                    Callback callback = mCallback;
                    if (callback != null) {
                        // 80001 is also the code that setRoomData uses on success, so the callback
                        // tells the two cases apart by the result value.
                        callback.didSetRoomData(80001, ret);
                    }
                    return;
                }

                if (isProductVersionAdvance) {
                    // get_cp_status_req
                    AiaccLibMainUnitCtrlPrm paramStatus = new AiaccLibMainUnitCtrlPrm();
                    ret = aiaccLibModule.wrap_get_cp_status_req(paramStatus);

                    if (ret != 0) {
                        Callback callback = mCallback;
                        if (callback != null) {
                            callback.didSetRoomData(AiaccLibMsgID.GET_CP_STS_REQ, ret);
                        }
                        return;
                    }
                }

                // get_lock_status_req
                AiaccLibLockedStsDtPrm paramLocks = new AiaccLibLockedStsDtPrm();
                ret = aiaccLibModule.wrap_get_lock_status_req(paramLocks);

                if (ret != 0) {
                    Callback callback = mCallback;
                    if (callback != null) {
                        callback.didSetRoomData(AiaccLibMsgID.GET_LOCK_STS_REQ, ret);
                    }
                }
            }
        }).start();
    }

    /**
     * Requests only the room info. The reply is cached by setRoomData, and a non-zero request
     * return is reported with 80001.
     */
    public void requestRoomData() {

        setBroadcast();

        new Thread(new Runnable() {

            @Override
            public void run() {

                AiaccLibRmSeqInfoPrm param = new AiaccLibRmSeqInfoPrm();
                AiacclibModule aiaccLibModule = AiacclibModule.getInstance();
                short nRetCode = aiaccLibModule.wrap_get_room_info_req(param);
                if (nRetCode != 0) {
                    Callback callback = mCallback;
                    if (callback != null) {
                        callback.didSetRoomData(80001, nRetCode);
                    }
                }
            }
        }).start();
    }

    /**
     * Registers on the application context. setRoomData unregisters the receiver again, so each
     * registration handles one reply.
     */
    private void setBroadcast() {

        IntentFilter if1 = new IntentFilter();
        if1.addAction(ACTION_GET_ROOM_INFO_RCV);
        LocalBroadcastManager.getInstance(MyApplication.instance).registerReceiver(notificationReceiver, if1);
    }

    /**
     * AppStatus取得
     */
    public void requestAplStatus() {

        // Registers appStatusReceiver before the request is sent, for the same ordering reason as
        // in lockCpRoomStatusReq.
        setAppStatusBroadcast();

        new Thread(new Runnable() {

            @Override
            public void run() {

                AiaccLibAplStatusPrm paramAppStatus = new AiaccLibAplStatusPrm();
                // Sends the last stored system version with the request, but only when one exists.
                // A first-time request goes out without it.
                String sysVer = (String) AppPrefs.instance.getPref("system_version", "");
                if (sysVer != null && !sysVer.isEmpty()) {
                    paramAppStatus.setkSysVer(sysVer);
                }
                AiacclibModule aiaccLibModule = AiacclibModule.getInstance();
                short nRetCode = aiaccLibModule.wrap_apl_status_req(paramAppStatus);
                if (nRetCode != 0) {
                    Callback callback = mCallback;
                    if (callback != null) {
                        callback.didSetRoomData(80002, nRetCode);
                    }
                }
            }
        }).start();
    }

    private void setAppStatusBroadcast() {

        IntentFilter if1 = new IntentFilter();
        if1.addAction(ACTION_APL_STATUS_RCV);
        LocalBroadcastManager.getInstance(MyApplication.instance).registerReceiver(appStatusReceiver, if1);
    }

    /**
     * The extra key is the parameter class's simple name, and notificationReceiver reads it back
     * with the same key.
     */
    public static void sendBroadcast(AiaccLibRmSeqInfoPrm prm) {

        LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(MyApplication.instance);
        Intent intent = new Intent(ACTION_GET_ROOM_INFO_RCV);
        intent.putExtra(AiaccLibRmSeqInfoPrm.class.getSimpleName(), prm);
        broadcastMgr.sendBroadcast(intent);
    }

    /**
     * Posts the application-status reply under its own action, so only appStatusReceiver picks it
     * up.
     */
    public static void sendBroadcast(AiaccLibAplStatusPrm prm) {

        LocalBroadcastManager broadcastMgr = LocalBroadcastManager.getInstance(MyApplication.instance);
        Intent intent = new Intent(ACTION_APL_STATUS_RCV);
        intent.putExtra(AiaccLibAplStatusPrm.class.getSimpleName(), prm);
        broadcastMgr.sendBroadcast(intent);
    }

    /**
     * Ignores intents that have no action, and passes the parcelled room-info reply to
     * setRoomData.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action == null) {
                return;
            }
            if (action.equals(ACTION_GET_ROOM_INFO_RCV)) {
                setRoomData((AiaccLibRmSeqInfoPrm) intent.getParcelableExtra(AiaccLibRmSeqInfoPrm.class.getSimpleName()));
            }
        }

    };

    /**
     * Ignores intents that have no action, and passes the parcelled status reply to rcvAplStatus.
     */
    public BroadcastReceiver appStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action == null) {
                return;
            }
            if (action.equals(ACTION_APL_STATUS_RCV)) {
                rcvAplStatus((AiaccLibAplStatusPrm) intent.getParcelableExtra(AiaccLibAplStatusPrm.class.getSimpleName()));
            }
        }

    };

    /**
     * Unregisters first, then overwrites the three top-level values and replaces TERM_INF with a
     * fresh map. Terminals missing from this reply therefore disappear from the cache. Finally it
     * notifies the callback with 80001 and the reply's result code.
     */
    public void setRoomData(AiaccLibRmSeqInfoPrm param) {

        LocalBroadcastManager.getInstance(MyApplication.instance).unregisterReceiver(notificationReceiver);

        mRsltCd = param.getnRsltCd();
        // 部屋構成番号情報取得
        rmDt.put(DtDef.TERM_INF_NUM, param.getkRmDt().getnTermInfNum());
        // 秘守呼出し許可設定取得
        rmDt.put(DtDef.SEC_ALM_SP, param.getkRmDt().getnSecAlmSP());
        // 警報報出状態取得
        rmDt.put(DtDef.ALM_STS, param.getkRmDt().getnAlmSts());
        List<AiaccLibTermDtPrm> termInfList = param.getkRmDt().getkTermInf();
        HashMap<Integer, Object> termData = new HashMap<>();
        for (AiaccLibTermDtPrm kTermInf : termInfList) {
            HashMap<String, Object> item = new HashMap<>();
            item.put(DtDef.PROC_FLG, kTermInf.getnProcFlg());
            item.put(DtDef.TERM_PROP, kTermInf.getnTermProp());
            item.put(DtDef.TERM_KIND, kTermInf.getnTermKind());
            item.put(DtDef.TERM_NAME, kTermInf.getAkTermName());
            item.put(DtDef.CMR_STS, kTermInf.getnCmrSts());
            item.put(DtDef.ENT_KY_TP, kTermInf.getnEntKyTp());
            // When the reply contains the same terminal ID twice, the later entry replaces the
            // earlier one.
            termData.put(kTermInf.getnTermID(), item);
        }
        rmDt.put(DtDef.TERM_INF, termData);

        Callback callback = mCallback;
        if (callback != null) {
            callback.didSetRoomData(80001, param.getnRsltCd());
        }
    }

    /**
     * Unregisters, stores the result code, saves server settings and the system version to
     * AppPrefs, and then notifies the callback with 80002. A newer system version is the
     * exception, because it triggers another request instead.
     */
    public void rcvAplStatus(AiaccLibAplStatusPrm param) {

        LocalBroadcastManager.getInstance(MyApplication.instance).unregisterReceiver(appStatusReceiver);

        mRsltCd = param.getnRsltCd();

        // サーバ連携情報
        if (param.getkSrvInfo() != null) {
            AiaccLibIotPrm srvInfo = param.getkSrvInfo();
            // The server URL, certificate and key are saved only when all three are non-null and
            // non-empty. Otherwise none of them is saved, and api_fqdn is left unchanged as well.
            if (srvInfo.getkServerUrl() != null && srvInfo.getkClientCert() != null
                    && srvInfo.getkPrivateKey() != null
                    && !srvInfo.getkServerUrl().isEmpty() && !srvInfo.getkClientCert().isEmpty()
                    && !srvInfo.getkPrivateKey().isEmpty()) {
                AppPrefs.instance.setPref("server_url", srvInfo.getkServerUrl());
                AppPrefs.instance.setPref("client_certificate", srvInfo.getkClientCert());
                AppPrefs.instance.setPref("secret_key", srvInfo.getkPrivateKey());

                // SRV_URL設定
                if (param.getkSrvURL() != null && !param.getkSrvURL().isEmpty()) {
                    AppPrefs.instance.setPref("api_fqdn", param.getkSrvURL());
                }
            }
        }
        // システムバージョン
        if (param.getkSysVer() != null && !param.getkSysVer().isEmpty()) {
            String pref = (String) AppPrefs.instance.getPref("system_version", "");
            if (pref != null && !pref.isEmpty()) {
                // Versions are compared as hexadecimal integers after removing colons. For
                // example, "01:0A" becomes "010a", which is 266. A string containing non-hex
                // characters, or one too large for an int, makes parseInt throw.
                Integer systemVersionOld = Integer
                        .parseInt(pref.replace(":", "").toLowerCase(), 16);
                Integer systemVersionNew = Integer
                        .parseInt(param.getkSysVer().replace(":", "").toLowerCase(), 16);
                // When the new version is higher, it is stored and the status is requested again.
                // This reply then returns without calling the callback, so the callback fires
                // after the follow-up reply. An equal or lower version changes nothing.
                if (systemVersionNew > systemVersionOld) {
                    AppPrefs.instance.setPref("system_version", param.getkSysVer());
                    requestAplStatus();
                    return;
                }
            } else {
                // With no stored version, the received one is saved without a second request, and
                // the callback below still fires.
                AppPrefs.instance.setPref("system_version", param.getkSysVer());
            }
        }

        Callback callback = mCallback;
        if (callback != null) {
            callback.didSetRoomData(80002, param.getnRsltCd());
        }
    }
}
