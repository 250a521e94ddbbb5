/*
 * Drives relay call sequences by building ordered lists of RelayMessage steps (native media init,
 * ICE and DTLS, relay and signalling requests, leave, disconnect, status reset) and handing them
 * to a RelayQueue, which calls back onFire for each step. onFire dispatches each step to
 * AiaMedlibModule or AiacclibModule and arms a reply timer keyed by the expected reply id.
 * Incoming replies and events arrive through the RelayBroadcastReceiver callbacks installed by
 * initBroadcastReceiver; these record history, adopt the call id and peer client id, and forward
 * results to receiveHandler. Failures from the queue, timers, native calls and error replies all
 * go through notifyFailure, which posts to failureHandler and usually clears the queue. The init
 * step for a session slot (90001 main, 90004 sub) must succeed before any step that reads that
 * slot's DTLS info, session id or mCandLocal, and ICE must run before DTLS.
 */
package jp.co.ixtevan.aiacclibjni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Trace;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.net.IntercomClient;
import app.util.MqttMessages;
import app.util.RelayQueue;
import app.prefs.AppPrefs;
import app.push.PushController;
import app.settings.CloudReporter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.ixtevan.aiacclibdef.AiaccLibDef;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibDisconnectReason;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibFecPayloadType;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibMsgID;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef.AiaccLibReplyCode;
import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibMediaPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRelayPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibCandidatePrm;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibDef.AiaMedLibEventCode;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibDtlsInfo;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibTermRemoteIpPortPrm;
import jp.co.ixtevan.aiamedlibjni.AiaMedlibModule;
import jp.co.ixtevan.middle.videounit.VideoModule;

import org.json.JSONObject;

/**
 * 中継シーケンスを制御するための基底クラス
 */
public abstract class RelayManager {
	/**
	 * Relay mode of this manager; none of the methods below read or write it.
	 */
	public Status status;
	public enum Status {
		INCOMING,
		OUTGOING,
		MONITOR,
		PLAY
	}

	// メッセージキーの定義
	public static final class MsgDef {
		/**
		 * REASON carries the MqttReasonCode enum and ERROR_CD the integer code; notifyFailure puts
		 * both in the map it posts to failureHandler.
		 */
		public static final String REASON = "REASON";
		public static final String ERROR_CD = "ERROR_CD";
		/**
		 * The DTLS step of getSTUNBindingRequests fills this key, along with ENC_KEY_BIN, SOCK_FD
		 * and SOCK_FD6, on the sending side (STA_RELAY_REP and ADD_SND_USER_REP). The receiving
		 * side (UPDATE_RCV_USER_REP) gets DEC_KEY_BIN and the RECV_ and PAYLOAD_TYPE keys instead.
		 */
		public static final String SEND_AUDIO_SSRC = "SEND_AUDIO_SSRC";
		public static final String ENC_KEY_BIN = "ENC_KEY_BIN";
		public static final String SOCK_FD = "SOCK_FD";
		public static final String SOCK_FD6 = "SOCK_FD6";
		public static final String DEC_KEY_BIN = "DEC_KEY_BIN";
		public static final String RECV_AUDIO_SSRC = "RECV_AUDIO_SSRC";
		public static final String RECV_VIDEO_SSRC = "RECV_VIDEO_SSRC";
		public static final String AUDIO_PAYLOAD_TYPE = "AUDIO_PAYLOAD_TYPE";
		public static final String VIDEO_PAYLOAD_TYPE = "VIDEO_PAYLOAD_TYPE";
		public static final String FEC_PAYLOAD_TYPE = "FEC_PAYLOAD_TYPE";
		public static final String RSLT_CD = "RSLT_CD";
		/**
		 * Boolean put by notificationReceiver into the what=100 message it posts to
		 * receiveHandler.
		 */
		public static final String IN_HOME = "IN_HOME";
		public static final String IS_QUEUE_FINISH = "IS_QUEUE_FINISH";
	}

	public static final class IntentDef {
		public static final String STATUS = "STATUS";
		public static final String MID = "MID";
		public static final String RSLT_CD = "RSLT_CD";
		public static final String CID = "CID";
		public static final String FILE = "FILE";
		public static final String DISPNAME = "DISPNAME";
		public static final String COR_CLIID = "COR_CLIID";
		public static final String PAYLOAD_FOR_BANNER = "PAYROAD_FOR_BANNER";
		public static final String SIGNALING_PRM = "SIGNALING_PRM";
		public static final String DIFFERENCE = "DIFFERENCE";
		public static final String REASON = "REASON";
		public static final String ERRORCODE = "ERRORCODE";
		public static final String TRIED_RESTARTING_ACTIVITY = "TRIED_RESTARTING_ACTIVITY";
	}

	public static final String TAG = "RelayManager";
	/**
	 * Set from the signalling parameters when STA_RELAY_REQ fires and when a successful CALL_REQ
	 * arrives; mTermId and mTermKind are updated at the same points.
	 */
	public int mCallKind;
	public int mTermId;
	public int mTermKind;
	public int mediaIdx;
	/**
	 * Id most recently passed to addReceiveMsgHistory, or 0 after resetHistory; getCleanupRequests
	 * picks its teardown path from it.
	 */
	public int latestReceiveMsgId;
	/**
	 * Both cleanup paths set this back to 0.
	 */
	public int mDeleteNotifyID = 0;
	/**
	 * Random SSRC drawn when the STA_RELAY or ADD_SND_USER request is built; the DTLS step later
	 * reports it under SEND_AUDIO_SSRC.
	 */
	public int mSsrc;
	/**
	 * An empty string means no call is bound. onFire stamps it onto outgoing messages when it is
	 * non-empty, successful incoming replies overwrite it, and building the relay start request
	 * clears it.
	 */
	public String mCallId = "";
	/**
	 * Peer client id, replaced by any non-empty kCliId in a successful signalling or main-unit
	 * reply; requests that add users read it.
	 */
	public String mCorCliId = "";
	/**
	 * Receives each step's attached handle message when that step fires, plus the queue-finish
	 * message; when it is null, both are dropped.
	 */
	public Handler sendHandler;
	/**
	 * Target for accepted incoming replies, the 190002/190003 marker steps and the in-home result
	 * (what=100).
	 */
	public Handler receiveHandler;
	public Handler failureHandler;
	public RelayQueue relayQueue;
	public RelayBroadcastReceiver relayReceiver;
	/**
	 * When true, relay and signalling traffic for a call id other than a non-empty mCallId is
	 * ignored, and an incoming CALL_REQ goes to PushController instead of the normal path.
	 */
	public boolean isFirstCreate = false;
	public boolean didSetRoomData = false;
	public boolean didInHomeJudge = false;
	public boolean isGdprNoSet = false;
	/**
	 * While true, the result of wrap_leave_user_req is checked in onFire, and the next
	 * LEAVE_USER_REP is forced to 200 and clears this flag.
	 */
	public boolean isReconnect = false;
	public Context mContext;

	/**
	 * Copied from the media connection of the add-receive-user reply; stays null until that reply
	 * is processed.
	 */
	public int[] videoCodec;
	public int[] soundCodec;

	// アプリのソケット向け
	public int mIceSockfd4 = -1;
	/**
	 * -1 means no socket is held. onAiamedlibRcv stores both descriptors on an AIAMEDLIB_IP event,
	 * and cleanup and cleanupForRestartActivity close them and reset them to -1.
	 */
	public int mIceSockfd6 = -1;

	// AIAMedLib向け
	public AiaMedLibCandidatePrm mCandLocal; // ICE用
	/**
	 * 0 means no open native session. The main slot serves steps 90001 to 90003 (relay start and
	 * the receive path); the sub slot serves 90004 to 90006 (the send-user path).
	 */
	public int mSessionIdMain = 0;
	public int mSessionIdSub = 0;
	/**
	 * Filled by aiamedlib_init with a self-signed certificate, password and user fragment.
	 * aiamedlib_startICE then overwrites its fingerprint with the peer's, which
	 * aiamedlib_startDTLS reads.
	 */
	public AiaMedLibDtlsInfo mDtlsInfoMain;
	public AiaMedLibDtlsInfo mDtlsInfoSub;

	// --- タイムアウト処理向け
	public final Object mTimeoutLock = new Object();
	/**
	 * Reply ids with an armed timer whose reply has neither arrived nor expired.
	 */
	public Set<Integer> mExpectedMessages = new HashSet<>();
	/**
	 * Reply ids whose timer expired; isDisableMessage consumes one entry to reject the matching
	 * arrival.
	 */
	public Set<Integer> mTimeoutMessages = new HashSet<>();
	/**
	 * Handler and runnable for each id are kept so that re-arming the same id can cancel the
	 * earlier callback.
	 */
	public Map<Integer, Handler> mTimeoutHandlers = new HashMap<>();
	public Map<Integer, Runnable> mTimeoutRunnables = new HashMap<>();
	/**
	 * Timer callbacks run on this thread's looper rather than on the caller's thread; the
	 * constructor starts it.
	 */
	public HandlerThread mHandlerThread = new HandlerThread("replyTimer");

	/**
	 * Maps each received id to the result code of its latest arrival, so duplicates overwrite
	 * earlier entries; resetHistory swaps in a new map.
	 */
	public Map<Integer, Integer> receiveMsgHistory = new HashMap<>();
	/**
	 * Set from every incoming CALL_CANCEL_REQ, before the call-id filter runs.
	 */
	public String callCancelReqCID = "";
	public String callReqCID = "";
	/**
	 * While true, failures and incoming relay messages for the leave request, the leave reply and
	 * 91001 are ignored; cleanup sets it back to false.
	 */
	public boolean isDoingCleanupForRestartActivity = false;

	/**
	 * Saved by the UPDATE_RCV_USER and ADD_SND_USER post-fire listeners so the STUN marker step
	 * (190002) appended afterwards can copy their parameters.
	 */
	public RelayMessage mLastMessageReceive;
	public RelayMessage mLastMessageSend;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public RelayManager(Context context) {
		mContext = context;
		// The anonymous queue forwards every message it dequeues to onFire, so all steps are
		// dispatched through one switch.
		relayQueue = new RelayQueue(mContext) {
			@Override
			public void fire(RelayMessage message) {
				RelayManager.this.onFire(message);
			}
		};

		// The filter returns false only for an id that had timed out. For any other id it also
		// removes the id from the expected set, so the pending timer later finds nothing to
		// report.
		relayQueue.setOnReplyListener(new RelayQueue.ReplyFilter() {
			@Override
			public boolean onReply(int msgId) {
				return !RelayManager.this.isDisableMessage(msgId);
			}
		});

		// The queue's msgId is passed as notifyFailure's notifyId and its reply result code as
		// errorCD, so the handler's what is that msgId unless the AIAMedLib event mapping changes
		// it.
		relayQueue.setOnFailureListener(new RelayQueue.FailureListener() {
			@Override
			public void onFailure(MqttMessages.MqttReasonCode code, int replyRsltCode, int msgId, RelayMessage message) {
				RelayManager.this.notifyFailure(code, msgId, replyRsltCode, message);
			}
		});

		// Lets a sequence end with a message for the sender side; both a missing handler and a
		// null message are ignored.
		relayQueue.setOnQueueFinishListener(new RelayQueue.QueueFinishListener() {
			@Override
			public void onQueueFinish(Message message) {
				if (sendHandler != null && message != null) {
					sendHandler.sendMessage(message);
				}
			}
		});

		// The thread is started here because startWaitTimer builds handlers on its looper, and
		// HandlerThread.getLooper returns null for a thread that was never started.
		mHandlerThread.start();
	}

	/**
	 * Handles one in-home result: an INHOME extra of 1 means in home, and any other value, or a
	 * missing extra (which defaults to 0), means not in home. It then unregisters itself, so later
	 * broadcasts are ignored until inHomeJudge registers it again.
	 */
	public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && action.equals("ACTION_INHOME_JUDGE")) {
				final int inhome = intent.getIntExtra("INHOME", 0);
				// The no-argument Handler binds to the looper of the thread running onReceive, so
				// the flag update and the post to receiveHandler happen after the broadcast
				// returns.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						boolean isInHome = inhome == 1;
						didInHomeJudge = true;
						Message message = Message.obtain();
						message.what = 100;
						Map<String, Object> map = new HashMap<>();
						map.put(MsgDef.IN_HOME, isInHome);
						message.obj = map;
						if (receiveHandler != null) {
							receiveHandler.sendMessage(message);
						}
					}
				});
				LocalBroadcastManager.getInstance(mContext).unregisterReceiver(notificationReceiver);
			}
		}
	};

	/**
	 * AIAMedLibの初期化の主処理
	 *
	 * @param msgId 主処理を行うメッセージID
	 * @return 実行結果
	 */
	private short aiamedlib_init(int msgId) {
		// Opens one native media session, collects its local candidates, and generates DTLS
		// credentials, storing them in the main or sub slot chosen by msgId. It returns 0 on
		// success or the first nonzero code.
		AiaMedlibModule module = AiaMedlibModule.getInstance();

		Map<String, String> mapIpAddr = module.getLlocalIpAddress();
		String ipv4Address = mapIpAddr.get("ipv4");
		String ipv6Address = mapIpAddr.get("ipv6");

		// Replaced before the native call, so a failed init leaves a fresh, empty candidate holder
		// rather than the previous one.
		mCandLocal = new AiaMedLibCandidatePrm();

		short nRtn = 0;
		// One-element array used as an out parameter that receives the new session id.
		int[] nSessionId = { 0 };
		// The native call fills up to ten candidate strings; unused slots stay null.
		String[] kCandiDate = new String[10];
		boolean nIs6to4 = true;

		nRtn = module.initInterface(ipv4Address, ipv6Address,
				"0", "0", true, nIs6to4,
				nSessionId, mCandLocal, kCandiDate);

		// Any nonzero code from initInterface is returned as is, before a session id is stored.
		switch (nRtn) {
		case 0: // 正常
			break;
		default: //異常
			return nRtn;
		}

		// Only 90001 (main) and 90004 (sub) are valid; any other id returns 1 and stores nothing.
		switch (msgId) {
		case 90001:
			mSessionIdMain = nSessionId[0];
			break;
		case 90004:
			mSessionIdSub = nSessionId[0];
			break;
		default:
			return 1;
		}

		//STUN, ICE用
		for (String element : kCandiDate) {
			mCandLocal.addkCandiDate(element);
		}
		String candiDateString = "";
		String[] tmp = mCandLocal.getArrayCandiDate();
		for (String element : tmp) {
			if (element != null) {
				candiDateString += (element + " ");
			} else {
				break;
			}
		}
		// The certificate, password and user fragment are generated in that order. The first
		// nonzero result is returned, and in that case dtlsInfo is not stored, so the slot keeps
		// its earlier value.
		AiaMedLibDtlsInfo dtlsInfo = new AiaMedLibDtlsInfo();

		String commonName = "Name";
		dtlsInfo.setsCommonName(commonName);

		nRtn = module.createSelfsigned(dtlsInfo.getsCommonName(), dtlsInfo);
		if (nRtn != 0) {
			return nRtn;
		}
		nRtn = module.createPassword(25, dtlsInfo);
		if (nRtn != 0) {
			return nRtn;
		}
		nRtn = module.createUserFragment(5, dtlsInfo);
		if (nRtn != 0) {
			return nRtn;
		}
		// The switch above has already rejected other ids, so exactly one slot is written here and
		// the method returns 0.
		if (msgId == 90001) {
			mDtlsInfoMain = dtlsInfo;
		} else if (msgId == 90004) {
			mDtlsInfoSub = dtlsInfo;
		}
		return nRtn;
	}

	/**
	 * AIAMedLibのDTLS開始
	 *
	 * @param msgId 主処理を行うメッセージID
	 * @return 実行結果
	 */
	private short aiamedlib_startDTLS(int msgId) {
		// Starts DTLS on the session picked by msgId: 90003 uses main and 90006 uses sub, and any
		// other id returns 1. It needs the matching init to have succeeded, or dtlsInfo is null.
		short nRtnSonDs = 0;
		int sessiondId;
		AiaMedLibDtlsInfo dtlsInfo;
		switch (msgId) {
		case 90003:
			sessiondId = mSessionIdMain;
			dtlsInfo = mDtlsInfoMain;
			break;
		case 90006:
			sessiondId = mSessionIdSub;
			dtlsInfo = mDtlsInfoSub;
			break;
		default:
			// 該当メッセージなし
			nRtnSonDs = 1;
			return nRtnSonDs;
		}
		// The fingerprint passed here is the peer's, because aiamedlib_startICE stored the
		// received fingerprint in this same info object.
		nRtnSonDs = AiaMedlibModule.getInstance().startDTLS(dtlsInfo.getsFingerprint(),
				dtlsInfo.getsDeviceCertificate(), dtlsInfo.getsDevicePrivateKey(), sessiondId);
		// On failure the native interface of that session is closed, and the nonzero code goes
		// back to onFire, which reports it as a PUBACK failure.
		if (nRtnSonDs != 0) {
			AiaMedlibModule.getInstance().closeInterface(sessiondId);
		}
		return nRtnSonDs;
	}

	/**
	 * AIAMedLibのICE開始
	 *
	 * @param recvMediaPrm 受信したメディア情報
	 * @param msgId        主処理を行うメッセージID
	 * @return 実行結果
	 */
	private short aiamedlib_startICE(AiaccLibMediaPrm recvMediaPrm, int msgId) {
		// Starts ICE with local and remote credentials on the session picked by msgId: 90002 uses
		// main and 90005 uses sub, and any other id returns 1.
		int sessiondId;
		AiaMedLibDtlsInfo dtlsInfo;
		switch (msgId) {
		case 90002:
			sessiondId = mSessionIdMain;
			dtlsInfo = mDtlsInfoMain;
			break;
		case 90005:
			sessiondId = mSessionIdSub;
			dtlsInfo = mDtlsInfoSub;
			break;
		default:
			// 該当メッセージなし
			short nRtnSonIs = 1;
			return nRtnSonIs;
		}
		short nRtnSonIs;
		AiaMedlibModule module = AiaMedlibModule.getInstance();

		// 受信したフィンガープリントを設定する
		dtlsInfo.setsFingerprint(recvMediaPrm.getkFP());
		String candiDateString = "";
		String[] tmp2 = mCandLocal.getArrayCandiDate();
		for (String element : tmp2) {
			if (element != null) {
				candiDateString += (element + " ");
			} else {
				break;
			}
		}
		String recvCandiDateString = "";
		String[] recvcand = recvMediaPrm.getArrayCandiDate();
		for (String element : recvcand) {
			if (element != null) {
				recvCandiDateString += (element + " ");
			} else {
				break;
			}
		}
		// Local user fragment, password and candidates come from the init step; the remote ones
		// come from recvMediaPrm, which onFire takes from the relay parameters that the ICE step's
		// pre-fire copied from the previous reply.
		nRtnSonIs = module.startICE(dtlsInfo.getsUserFragment(),
				dtlsInfo.getsPassword(), mCandLocal.getnCandNum(), mCandLocal.getArrayCandiDate(),
				recvMediaPrm.getkUfrag(), recvMediaPrm.getkPwd(), recvMediaPrm.getnCandiNum(),
				recvMediaPrm.getArrayCandiDate(), true, sessiondId);
		return nRtnSonIs;
	}

	/**
	 * Closes the interface for the main session, so it can no longer be used.
	 */
	private void closeSessionMain() {
		// Zeroing the field after the close marks the main slot empty; this runs after the main
		// DTLS keys have been extracted, and again during cleanup.
		AiaMedlibModule.getInstance().closeInterface(mSessionIdMain);
		mSessionIdMain = 0;
	}

	/**
	 * Closes the interface for the sub session, so it can no longer be used.
	 */
	private void closeSessionSub() {
		// Same as the main variant, for the sub slot used by the send-user path.
		AiaMedlibModule.getInstance().closeInterface(mSessionIdSub);
		mSessionIdSub = 0;
	}

	/**
	 * Message IDから対応するメッセージの名前を返す 引数addMsgIdにtrueを渡したときのみ、引数のmsgIdが付加される
	 *
	 * @param msgId    メッセージID
	 * @param addMsgId 対応した文字列に(メッセージID)をつけるか
	 * @return メッセージの名前
	 */
	private String getMessageName(int msgId, boolean addMsgId) {
		// Returns a display label for a protocol or internal step id, or an empty string for an
		// unknown id. With addMsgId true, the id is appended; for example, 90001 gives
		// "AIAMedLib_MAIN初期化(MID:90001)", and an unknown 12345 gives "(MID:12345)".
		String res;

		switch (msgId) {
		case 1:
			res = "IP\u60c5\u5831\u901a\u77e5";
			break;
		case 2:
			res = "RTP\u5171\u6709\u9375\u901a\u77e5";
			break;
		case 100:
			res = "\u5c45\u5ba4\u5185\u5224\u5b9a";
			break;
		case 20001:
			res = "\u8b66\u5831\u767a\u5831-\u706b\u707d\u611f\u77e5\u5668\u4f5c\u52d5\u901a\u77e5";
			break;
		case 20002:
			res = "\u8b66\u5831\u767a\u5831-\u706b\u707d\u767a\u751f\u901a\u77e5";
			break;
		case 20003:
			res = "\u8b66\u5831\u767a\u5831-\u8fd1\u96a3\u706b\u707d\u901a\u77e5";
			break;
		case 20004:
			res = "\u8b66\u5831\u767a\u5831-\u706b\u707d\u969c\u5bb3\u901a\u77e5";
			break;
		case 20005:
			res = "\u8b66\u5831\u767a\u5831-\u30ac\u30b9\u6f0f\u308c\u901a\u77e5";
			break;
		case 20006:
			res = "\u8b66\u5831\u767a\u5831-\u63db\u6c17\u901a\u77e5";
			break;
		case 20007:
			res = "\u8b66\u5831\u767a\u5831-\u30ac\u30b9\u969c\u5bb3\u901a\u77e5";
			break;
		case 20008:
			res = "\u8b66\u5831\u767a\u5831-\u6f0f\u6c34\u901a\u77e5";
			break;
		case 20009:
			res = "\u8b66\u5831\u767a\u5831-\u9632\u72af\u901a\u77e5";
			break;
		case 20010:
			res = "\u8b66\u5831\u767a\u5831-\u975e\u5e38\u901a\u77e5";
			break;
		case 20011:
			res = "\u8b66\u5831\u767a\u5831-\u751f\u6d3b\u7570\u5909\u901a\u77e5";
			break;
		case 20012:
			res = "\u8b66\u5831\u767a\u5831-\u30c8\u30a4\u30ec\u30b3\u30fc\u30eb\u901a\u77e5";
			break;
		case 20013:
			res = "\u8b66\u5831\u767a\u5831-\u30d0\u30b9\u30b3\u30fc\u30eb\u901a\u77e5";
			break;
		case 20014:
			res = "\u8b66\u5831\u767a\u5831-\u90e8\u5c4b\u30b3\u30fc\u30eb\u901a\u77e5";
			break;
		case 20015:
			res = "\u8b66\u5831\u767a\u5831-\u6c4e\u7528\u30b3\u30fc\u30eb\u901a\u77e5";
			break;
		case 20016:
			res = "\u8b66\u5831\u767a\u5831-\u30ef\u30a4\u30e4\u30ec\u30b9\u30b3\u30fc\u30eb\u901a\u77e5";
			break;
		case 20017:
			res = "\u8b66\u5831\u767a\u5831-\u7dca\u6025\u30b3\u30fc\u30eb\u901a\u77e5";
			break;
		case 20018:
			res = "\u8b66\u5831\u767a\u5831-\u6551\u6025\u901a\u77e5";
			break;
		case 20031:
			res = "\u5916\u90e8\u6a5f\u5668\u96fb\u6c60\u5207\u308c\u901a\u77e5";
			break;
		case 20032:
			res = "\u904e\u96fb\u6d41\u901a\u77e5";
			break;
		case 20033:
			res = "\u65b0\u7740\u53d7\u4fe1-\u304a\u7acb\u3061\u5bc4\u308a\u901a\u77e5";
			break;
		case 20034:
			res = "\u5b85\u914d\u30dc\u30c3\u30af\u30b9-\u7740\u8377\u901a\u77e5";
			break;
		case 20035:
			res = "\u7ba1\u7406\u5ba4\u30e1\u30c3\u30bb\u30fc\u30b8\u901a\u77e5";
			break;
		case 20036:
			res = "\u5e30\u5b85\u9023\u7d61\u901a\u77e5";
			break;
		case 20037:
			res = "EV-\u5145\u96fb\u4e2d\u901a\u77e5";
			break;
		case 20038:
			res = "EV-\u5145\u96fb\u5b8c\u4e86\u901a\u77e5";
			break;
		case 20039:
			res = "\u30c6\u30ad\u30b9\u30c8\u30c7\u30fc\u30bf\u901a\u77e5";
			break;
		case 20040:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u78ba\u8a8d\u901a\u77e5";
			break;
		case 21001:
			res = "\u8b66\u5831\u767a\u5831-\u706b\u707d\u611f\u77e5\u5668\u4f5c\u52d5\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21002:
			res = "\u8b66\u5831\u767a\u5831-\u706b\u707d\u767a\u751f\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21003:
			res = "\u8b66\u5831\u767a\u5831-\u8fd1\u96a3\u706b\u707d\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21004:
			res = "\u8b66\u5831\u767a\u5831-\u706b\u707d\u969c\u5bb3\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21005:
			res = "\u8b66\u5831\u767a\u5831-\u30ac\u30b9\u6f0f\u308c\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21006:
			res = "\u8b66\u5831\u767a\u5831-\u63db\u6c17\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21007:
			res = "\u8b66\u5831\u767a\u5831-\u30ac\u30b9\u969c\u5bb3\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21008:
			res = "\u8b66\u5831\u767a\u5831-\u6f0f\u6c34\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21009:
			res = "\u8b66\u5831\u767a\u5831-\u9632\u72af\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21010:
			res = "\u8b66\u5831\u767a\u5831-\u975e\u5e38\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21011:
			res = "\u8b66\u5831\u767a\u5831-\u751f\u6d3b\u7570\u5909\u901a\u77e5\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21012:
			res = "\u8b66\u5831\u767a\u5831-\u30c8\u30a4\u30ec\u30b3\u30fc\u30eb\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21013:
			res = "\u8b66\u5831\u767a\u5831-\u30d0\u30b9\u30b3\u30fc\u30eb\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21014:
			res = "\u8b66\u5831\u767a\u5831-\u90e8\u5c4b\u30b3\u30fc\u30eb\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21015:
			res = "\u8b66\u5831\u767a\u5831-\u6c4e\u7528\u30b3\u30fc\u30eb\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21016:
			res = "\u8b66\u5831\u767a\u5831-\u30ef\u30a4\u30e4\u30ec\u30b9\u30b3\u30fc\u30eb\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21017:
			res = "\u8b66\u5831\u767a\u5831-\u7dca\u6025\u30b3\u30fc\u30eb\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 21018:
			res = "\u8b66\u5831\u767a\u5831-\u6551\u6025\u78ba\u8a8d\u5fdc\u7b54";
			break;
		case 22001:
			res = "\u8b66\u5831\u505c\u6b62\u901a\u77e5";
			break;
		case 23001:
			res = "\u547c\u51fa\u8981\u6c42";
			break;
		case 23003:
			res = "\u5207\u65ad\u8981\u6c42";
			break;
		case 23004:
			res = "\u547c\u51fa\u4e2d\u65ad\u8981\u6c42";
			break;
		case 23005:
			res = "\u4fdd\u7559\u8981\u6c42";
			break;
		case 23006:
			res = "\u4fdd\u7559\u89e3\u9664\u8981\u6c42";
			break;
		case 23007:
			res = "\u518d\u547c\u51fa\u8981\u6c42";
			break;
		case 23008:
			res = "\u901a\u8a71\u958b\u59cb\u8981\u6c42";
			break;
		case 23021:
			res = "\u30e2\u30cb\u30bf\u8981\u6c42";
			break;
		case 23022:
			res = "\u63a5\u7d9a\u5909\u66f4\u8981\u6c42";
			break;
		case 23041:
			res = "\u9332\u753b\u30c7\u30fc\u30bf\u8996\u8074\u8981\u6c42";
			break;
		case 23051:
			res = "\u5fdc\u7b54\u30e1\u30c3\u30bb\u30fc\u30b8\u518d\u751f\u8981\u6c42";
			break;
		case 23052:
			res = "\u5fdc\u7b54\u30e1\u30c3\u30bb\u30fc\u30b8\u4e2d\u65ad\u8981\u6c42";
			break;
		case 23061:
			res = "\u8ee2\u9001\u547c\u51fa\u8981\u6c42";
			break;
		case 23062:
			res = "\u8ee2\u9001\u5207\u66ff\u8981\u6c42";
			break;
		case 23063:
			res = "\u53d7\u4fe1\u5207\u66ff\u958b\u59cb\u8981\u6c42";
			break;
		case 23071:
			res = "\u9332\u97f3\u8981\u6c42";
			break;
		case 24000:
			res = "\u547c\u51fa\u53d7\u4fe1\u901a\u77e5";
			break;
		case 24001:
			res = "\u6e96\u5099\u5b8c\u4e86\u901a\u77e5";
			break;
		case 24002:
			res = "\u5fdc\u7b54";
			break;
		case 24003:
			res = "\u5207\u65ad\u5fdc\u7b54";
			break;
		case 24004:
			res = "\u547c\u51fa\u4e2d\u65ad\u5fdc\u7b54";
			break;
		case 24005:
			res = "\u4fdd\u7559\u5fdc\u7b54";
			break;
		case 24006:
			res = "\u4fdd\u7559\u89e3\u9664\u5fdc\u7b54";
			break;
		case 24007:
			res = "\u518d\u547c\u51fa\u5fdc\u7b54";
			break;
		case 24008:
			res = "\u901a\u8a71\u958b\u59cb\u5fdc\u7b54";
			break;
		case 24021:
			res = "\u30e2\u30cb\u30bf\u5fdc\u7b54";
			break;
		case 24022:
			res = "\u63a5\u7d9a\u5909\u66f4\u5fdc\u7b54";
			break;
		case 24041:
			res = "\u9332\u753b\u30c7\u30fc\u30bf\u8996\u8074\u5fdc\u7b54";
			break;
		case 24051:
			res = "\u5fdc\u7b54\u30e1\u30c3\u30bb\u30fc\u30b8\u518d\u751f\u5fdc\u7b54";
			break;
		case 24052:
			res = "\u5fdc\u7b54\u30e1\u30c3\u30bb\u30fc\u30b8\u518d\u751f\u4e2d\u65ad\u5fdc\u7b54";
			break;
		case 24061:
			res = "\u8ee2\u9001\u547c\u51fa\u5fdc\u7b54";
			break;
		case 24062:
			res = "\u8ee2\u9001\u5207\u66ff\u5fdc\u7b54";
			break;
		case 24063:
			res = "\u53d7\u4fe1\u5207\u66ff\u958b\u59cb\u5fdc\u7b54";
			break;
		case 24071:
			res = "\u9332\u97f3\u5fdc\u7b54";
			break;
		case 25001:
			res = "\u5fdc\u7b54\u53d7\u4fe1\u901a\u77e5";
			break;
		case 25011:
			res = "\u8ee2\u9001\u958b\u59cb\u901a\u77e5";
			break;
		case 26011:
			res = "\u5916\u51fa\u9632\u72af\u72b6\u614b\u53d6\u5f97\u8981\u6c42";
			break;
		case 26012:
			res = "\u9632\u72af\u8a2d\u5b9a\u8981\u6c42";
			break;
		case 26021:
			res = "\u89e3\u9320\u8981\u6c42";
			break;
		case 26031:
			res = "\u65bd\u9320\u72b6\u614b\u53d6\u5f97\u8981\u6c42";
			break;
		case 26032:
			res = "\u65bd\u9320\u8981\u6c42";
			break;
		case 26041:
			res = "\u8b66\u5831\u97f3\u505c\u6b62\u8981\u6c42";
			break;
		case 26051:
			res = "\u8b66\u5831\u4e00\u89a7\u53d6\u5f97\u8981\u6c42";
			break;
		case 26061:
			res = "\u9332\u753b\u4e00\u89a7\u53d6\u5f97\u8981\u6c42";
			break;
		case 26062:
			res = "\u9332\u753b\u958b\u59cb\u8981\u6c42";
			break;
		case 26071:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u4e00\u89a7\u53d6\u5f97\u8981\u6c42";
			break;
		case 26072:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u901a\u77e5\u8a2d\u5b9a\u8981\u6c42";
			break;
		case 26073:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u66f4\u65b0\u8981\u6c42";
			break;
		case 26074:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u524a\u9664\u8981\u6c42";
			break;
		case 26075:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u5c65\u6b74\u4e00\u89a7\u53d6\u5f97\u8981\u6c42";
			break;
		case 26081:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u4f5c\u6210\u53ef\u5426\u5224\u5b9a\u8981\u6c42";
			break;
		case 26082:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u540d\u79f0\u8a2d\u5b9a\u8981\u6c42";
			break;
		case 26083:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u51e6\u7406\u4e2d\u65ad\u8981\u6c42";
			break;
		case 26084:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u518d\u751f\u8981\u6c42";
			break;
		case 26085:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u767b\u9332\u8981\u6c42";
			break;
		case 26086:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u524a\u9664\u8981\u6c42";
			break;
		case 26087:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u4e00\u89a7\u53d6\u5f97\u8981\u6c42";
			break;
		case 26091:
			res = "\u7559\u5b88\u30e2\u30fc\u30c9\u72b6\u614b\u53d6\u5f97\u8981\u6c42";
			break;
		case 26092:
			res = "\u7559\u5b88\u30e2\u30fc\u30c9\u8a2d\u5b9a\u8981\u6c42";
			break;
		case 26101:
			res = "\u30ab\u30e1\u30e9\u64cd\u4f5c\u8981\u6c42";
			break;
		case 26111:
			res = "\u30a8\u30f3\u30c9\u30dd\u30a4\u30f3\u30c8\u751f\u6210\u8981\u6c42";
			break;
		case 26121:
			res = "\u30aa\u30d7\u30b7\u30e7\u30f3\u51fa\u529b\u8981\u6c42";
			break;
		case 27011:
			res = "\u5916\u51fa\u9632\u72af\u72b6\u614b\u53d6\u5f97\u5fdc\u7b54";
			break;
		case 27012:
			res = "\u9632\u72af\u8a2d\u5b9a\u5fdc\u7b54";
			break;
		case 27021:
			res = "\u89e3\u9320\u5fdc\u7b54";
			break;
		case 27031:
			res = "\u65bd\u9320\u72b6\u614b\u53d6\u5f97\u5fdc\u7b54";
			break;
		case 27032:
			res = "\u65bd\u9320\u5fdc\u7b54";
			break;
		case 27041:
			res = "\u8b66\u5831\u97f3\u505c\u6b62\u5fdc\u7b54";
			break;
		case 27051:
			res = "\u8b66\u5831\u4e00\u89a7\u53d6\u5f97\u5fdc\u7b54";
			break;
		case 27061:
			res = "\u9332\u753b\u4e00\u89a7\u53d6\u5f97\u5fdc\u7b54";
			break;
		case 27062:
			res = "\u9332\u753b\u958b\u59cb\u5fdc\u7b54";
			break;
		case 27071:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u4e00\u89a7\u53d6\u5f97\u5fdc\u7b54";
			break;
		case 27072:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u901a\u77e5\u8a2d\u5b9a\u5fdc\u7b54";
			break;
		case 27073:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u66f4\u65b0\u5fdc\u7b54";
			break;
		case 27074:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u524a\u9664\u5fdc\u7b54";
			break;
		case 27075:
			res = "\u30b9\u30b1\u30b8\u30e5\u30fc\u30eb\u5c65\u6b74\u4e00\u89a7\u53d6\u5f97\u5fdc\u7b54";
			break;
		case 27081:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u4f5c\u6210\u53ef\u5426\u5224\u5b9a\u5fdc\u7b54";
			break;
		case 27082:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u540d\u79f0\u8a2d\u5b9a\u5fdc\u7b54";
			break;
		case 27083:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u51e6\u7406\u4e2d\u65ad\u5fdc\u7b54";
			break;
		case 27084:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u518d\u751f\u5fdc\u7b54";
			break;
		case 27085:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u767b\u9332\u5fdc\u7b54";
			break;
		case 27086:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u524a\u9664\u5fdc\u7b54";
			break;
		case 27087:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u4e00\u89a7\u53d6\u5f97\u5fdc\u7b54";
			break;
		case 27091:
			res = "\u7559\u5b88\u30e2\u30fc\u30c9\u72b6\u614b\u53d6\u5f97\u5fdc\u7b54";
			break;
		case 27092:
			res = "\u7559\u5b88\u30e2\u30fc\u30c9\u8a2d\u5b9a\u5fdc\u7b54";
			break;
		case 27101:
			res = "\u30ab\u30e1\u30e9\u64cd\u4f5c\u5fdc\u7b54";
			break;
		case 27111:
			res = "\u30a8\u30f3\u30c9\u30dd\u30a4\u30f3\u30c8\u751f\u6210\u5fdc\u7b54";
			break;
		case 27121:
			res = "\u30aa\u30d7\u30b7\u30e7\u30f3\u51fa\u529b\u5fdc\u7b54";
			break;
		case 28001:
			res = "\u8b66\u5831\u5fa9\u65e7\u901a\u77e5";
			break;
		case 29001:
			res = "\u97f3\u58f0\u30e1\u30c3\u30bb\u30fc\u30b8\u518d\u751f\u7d42\u4e86\u901a\u77e5";
			break;
		case 29002:
			res = "\u9332\u753b\u7d42\u4e86\u901a\u77e5";
			break;
		case 30001:
			res = "\u4e2d\u7d99\u958b\u59cb\u8981\u6c42";
			break;
		case 30002:
			res = "\u4e2d\u7d99\u60c5\u5831\u66f4\u65b0\u8981\u6c42";
			break;
		case 30011:
			res = "\u53d7\u4fe1\u30e6\u30fc\u30b6\u8ffd\u52a0\u8981\u6c42";
			break;
		case 30012:
			res = "\u53d7\u4fe1\u30e6\u30fc\u30b6\u66f4\u65b0\u8981\u6c42";
			break;
		case 30021:
			res = "\u9001\u4fe1\u30e6\u30fc\u30b6\u8ffd\u52a0\u8981\u6c42";
			break;
		case 30031:
			res = "\u30e6\u30fc\u30b6\u9000\u51fa\u8981\u6c42";
			break;
		case 30041:
			res = "\u53d7\u4fe1\u505c\u6b62\u8981\u6c42";
			break;
		case 30042:
			res = "\u53d7\u4fe1\u958b\u59cb\u8981\u6c42";
			break;
		case 30043:
			res = "\u53d7\u4fe1\u5207\u66ff\u8981\u6c42";
			break;
		case 31001:
			res = "\u4e2d\u7d99\u958b\u59cb\u5fdc\u7b54";
			break;
		case 31002:
			res = "\u4e2d\u7d99\u60c5\u5831\u66f4\u65b0\u5fdc\u7b54";
			break;
		case 31011:
			res = "\u53d7\u4fe1\u30e6\u30fc\u30b6\u8ffd\u52a0\u5fdc\u7b54";
			break;
		case 31012:
			res = "\u53d7\u4fe1\u30e6\u30fc\u30b6\u66f4\u65b0\u5fdc\u7b54";
			break;
		case 31021:
			res = "\u9001\u4fe1\u30e6\u30fc\u30b6\u8ffd\u52a0\u5fdc\u7b54";
			break;
		case 31031:
			res = "\u30e6\u30fc\u30b6\u9000\u51fa\u5fdc\u7b54";
			break;
		case 31041:
			res = "\u53d7\u4fe1\u505c\u6b62\u5fdc\u7b54";
			break;
		case 31042:
			res = "\u53d7\u4fe1\u958b\u59cb\u5fdc\u7b54";
			break;
		case 31043:
			res = "\u53d7\u4fe1\u5207\u66ff\u5fdc\u7b54";
			break;
		case 50001:
			res = "\u30b5\u30fc\u30d0\u63a5\u7d9a\u30a4\u30d9\u30f3\u30c8\u691c\u77e5";
			break;
		case 50011:
			res = "\u30b5\u30fc\u30d0\u5207\u65ad\u30a4\u30d9\u30f3\u30c8\u691c\u77e5";
			break;
		case 60001:
			res = "\u672a\u5bfe\u5fdc\u30a8\u30e9\u30fc\u901a\u77e5";
			break;
		case 80001:
			res = "\u5c45\u5ba4\u60c5\u5831\u53d6\u5f97";
			break;
		// Ids from 90001 to 91004 are internal steps and notifications of this class, not protocol
		// messages.
		case 90001:
			res = "AIAMedLib_MAIN初期化";
			break;
		case 90002:
			res = "ICE/STUN_MAIN 試行要求";
			break;
		case 90003:
			res = "DTLS_MAIN 試行要求";
			break;
		case 90004:
			res = "AIAMedLib_SUB初期化";
			break;
		case 90005:
			res = "ICE/STUN_SUB 試行要求";
			break;
		case 90006:
			res = "DTLS_SUB 試行要求";
			break;
		case 91001:
			res = "通信制御内部状態リセット";
			break;
		case 91002:
			res = "ICE/STUN 試行応答";
			break;
		case 91003:
			res = "DTLS 試行応答";
			break;
		case 91004:
			res = "AIAMedLibエラー通知";
			break;
		// 190002 and 190003 are the marker steps placed before ICE and after DTLS by
		// getSTUNBindingRequests.
		case 190002:
			res = "PRE_START_ICE_REQ";
			break;
		case 190003:
			res = "POST_DTLS_REQ";
			break;
		default:
			res = "";
		}

		if (addMsgId) {
			res += ("(MID:" + msgId + ")");
		}
		return res;
	}

	//	#########################
	//	タイムアウト処理
	//	#########################
	private boolean isDisableMessage(int msgId) {
		// Called by the queue's reply filter. It returns true only when msgId had timed out and
		// consumes that mark, so only one arrival is rejected. Otherwise it removes the id from
		// the expected set, and the pending timer finds nothing when it runs.
		boolean isDisable = false;

		Integer key = new Integer(msgId);

		synchronized (mTimeoutLock) {
			if (mTimeoutMessages.contains(key)) {
				mTimeoutMessages.remove(key);
				return true;
			}
			if (mExpectedMessages.contains(key)) {
				mExpectedMessages.remove(key);
			}
		}
		return isDisable;
	}

	/**
	 * start waiting for response and notify when the wait time has expired.
	 *
	 * @param msgId: expected id.
	 */
	private void startWaitTimer(final RelayMessage relayMessage, int msgId, int timeOut) {
		// Arms a timeout for a reply id. Re-arming the same id first clears any stale timeout
		// mark, so a fresh reply is accepted, and cancels the earlier callback, so only the newest
		// request's timer counts.
		final Integer key = new Integer(msgId);
		synchronized (mTimeoutLock) {
			mExpectedMessages.add(key);
			mTimeoutMessages.remove(key);
			if (mTimeoutHandlers.containsKey(key)
					&& mTimeoutRunnables.containsKey(key)) {
				mTimeoutHandlers.get(key).removeCallbacks(mTimeoutRunnables.get(key));
			}

			// A new handler on the replyTimer looper is created on every call; the maps keep the
			// latest handler for each id so that cancelling finds it.
			Handler handler = new Handler(mHandlerThread.getLooper());
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					synchronized (mTimeoutLock) {
						if (mExpectedMessages.contains(key)) {
							//disable方式
							mTimeoutMessages.add(key);

							mExpectedMessages.remove(key);

							// The error code is fixed at 50. Because this is a TIME_OUT with a
							// nonzero expected reply id, notifyFailure reports that reply id; for
							// example, a STA_RELAY_REQ that waits 13000 ms without a reply is
							// posted as what=STA_RELAY_REP.
							notifyFailure(MqttMessages.MqttReasonCode.TIME_OUT,
									50, relayMessage);
						}
					}
				}
			};

			//請求したことを表すキーと対応するhandler,runnableを表に保持
			mTimeoutHandlers.put(key, handler);
			// timeOut is in milliseconds, as postDelayed requires; every request built in this
			// class that waits for a reply uses 13000, which is 13 seconds.
			mTimeoutRunnables.put(key, runnable);

			//timeOut後にrunnable実行
			handler.postDelayed(runnable, timeOut);
		}
	}

	/**
	 * ログ出力
	 *
	 * @param message 中継メッセージ
	 */
	private void log(RelayMessage message) {
		// A null message returns at once; otherwise each non-null parameter block is passed to its
		// overload.
		if (message == null) {
			return;
		}
		String string = "--- relay message: address = " + message + " ---";
		String callId = message.getCallId();
		int msgId = message.getMsgId();
		int timeout = message.getTimeout();
		String ipPortString = "ipPortPrm = " + message.getIpPortPrm();
		String relayPrmString = "relayPrm = " + message.getRelayPrm();
		String signalingPrmString = "signalingPrm = " + message.getSignalingPrm();
		int expectedRepId = message.getExpectedRepId();

		if (message.getIpPortPrm() != null) {
			log(message.getIpPortPrm());
		}
		if (message.getRelayPrm() != null) {
			log("relayPrm", message.getRelayPrm());
		}
		if (message.getReserveRelayPrm() != null) {
			log("reserveRelayPrm", message.getReserveRelayPrm());
		}
		if (message.getSignalingPrm() != null) {
			log(message.getSignalingPrm());
		}
	}

	/**
	 * relayPrmをログ出力
	 *
	 * @param name     ラベル
	 * @param relayPrm relayPrm
	 */
	private void log(String name, AiaccLibRelayPrm relayPrm) {
		if (relayPrm != null) {
			int rsltCd = relayPrm.getnRsltCd();
			int relSess = relayPrm.getnRelSess();
			String kCliId = relayPrm.getkCliId();
			String kCorCliId = relayPrm.getkCorCliId();
			String kReplyHRC = relayPrm.getkReplyHRC();
			String kSndHRC = relayPrm.getkSndHRC();
			log("media conn", relayPrm.getkMediaConn());
		}
	}

	/**
	 * signalingPrmをログ出力
	 *
	 * @param signalingPrm signalingPrm
	 */
	private void log(AiaccLibSignalingPrm signalingPrm) {
		if (signalingPrm != null) {
			int rsltCd = signalingPrm.getnRsltCd();
			String dsp1 = signalingPrm.getkDSP1();
			String dsp2 = signalingPrm.getkDSP2();
			String ncId = signalingPrm.getkNcId();
			int callKind = signalingPrm.getnCallKind();
			int discReason = signalingPrm.getnDiscReason();
			int mediaIdx = signalingPrm.getnMediaIdx();
			int mediaKind = signalingPrm.getnMediaKind();
			rsltCd = signalingPrm.getnRsltCd();
			int termId = signalingPrm.getnTermId();
			int termKind = signalingPrm.getnTermKind();
			String kCliId = signalingPrm.getkCliId();
			String kCorCliId = signalingPrm.getkCorCliId();
			String kReplyHRC = signalingPrm.getkReplyHRC();
			String kSndHRC = signalingPrm.getkSndHRC();
		}
	}

	/**
	 * mediaPrmをログ出力
	 *
	 * @param name     ラベル
	 * @param mediaPrm mediaPrm
	 */
	private void log(String name, AiaccLibMediaPrm mediaPrm) {
		if (mediaPrm != null) {
			String fp = mediaPrm.getkFP();
			String ufrag = mediaPrm.getkUfrag();
			String pwd = mediaPrm.getkPwd();
			String ipAddr = mediaPrm.getkIpAddr();
			int port = mediaPrm.getnPort();
			int sndAudioSsrc = mediaPrm.getnSoundSsrc();
			int sndVideoSsrc = mediaPrm.getnVideoSsrc();
			int[] anSoundCodec = mediaPrm.getAnSoundCodec();
			String anSoundInfoString = Arrays.toString(anSoundCodec);
			int[] anSoundPayloadType = mediaPrm.getAnSoundPayloadType();
			String anSoundPayloadString = Arrays.toString(anSoundPayloadType);
			int[] anVideoCodec = mediaPrm.getAnVideoCodec();
			String anVideoInfoString = Arrays.toString(anVideoCodec);
			int[] anVideoPayloadType = mediaPrm.getAnVideoPayloadType();
			String anVideoPayloadString = Arrays.toString(anVideoPayloadType);
			String[] anIceCandidate = mediaPrm.getArrayCandiDate();
			String anIceCandidateString = Arrays.toString(anIceCandidate);
			int nIceCandidate = mediaPrm.getnCandiNum();
			int fecPayloadType = mediaPrm.getnFecPayloadType();
		}
	}

	/**
	 * AIAMedLibInfoをログ出力
	 *
	 * @param recvInfo AIAMedLibInfo
	 */
	private void log(AiaMedLibTermRemoteIpPortPrm recvInfo) {
		if (recvInfo != null) {
			int rsltCd = recvInfo.getnRsltCode();
			int eventCode = recvInfo.getnEventCode();
			String serverKeyStringBin = null;
			String clientKeyStringBin = null;
			if (recvInfo.getServerKeyString() != null) {
				serverKeyStringBin = recvInfo.getClientKeyString();
			}
			if (recvInfo.getClientKeyString() != null) {
				clientKeyStringBin = recvInfo.getServerKeyString();
			}
			String ServerKeyStringBin = null;
			String ClientKeyStringBin = null;
			if (recvInfo.getkSrtpKey() != null) {
				ServerKeyStringBin = Arrays.toString(recvInfo.getkSrtpKey().getsSrtpClientKey());
				ClientKeyStringBin = Arrays.toString(recvInfo.getkSrtpKey().getsSrtpServerKey());
			}
			recvInfo.getkRemoteIpPort().getsIPv4Ip();
			recvInfo.getkRemoteIpPort().getsIPv4Port();
			recvInfo.getkRemoteIpPort().getsIPv6Ip();
			recvInfo.getkRemoteIpPort().getsIPv6Port();
			recvInfo.getkTerminalIpPort().getsIPv4Ip();
			recvInfo.getkTerminalIpPort().getsIPv4Port();
			recvInfo.getkTerminalIpPort().getsIPv6Ip();
			recvInfo.getkTerminalIpPort().getsIPv6Port();
		}
	}

	/**
	 * 受信したメッセージ履歴を追加
	 *
	 * @param msgId    msgId
	 * @param rsltCode rsltCode
	 */
	public void addReceiveMsgHistory(int msgId, int rsltCode) {
		// Relay message ids, signalling ids and AIAMedLib event codes share this map; the latest
		// id is what getCleanupRequests switches on.
		receiveMsgHistory.put(msgId, rsltCode);
		latestReceiveMsgId = msgId;
	}

	/**
	 * CallkindによるIntent抽出
	 *
	 * @return intent
	 */
	public abstract Intent getIntent();

	/**
	 * 中継シーケンス開始要求から切断確認応答受信までの処理を行う
	 *
	 * @param sendHandler sendハンドラ
	 */
	public void cleanup(final Handler sendHandler, boolean didConnect) {
		// The sockets are closed synchronously and set to -1, so a later cleanup passes -1 rather
		// than a descriptor that is already closed.
		VideoModule.getInstance().mUdpUnit.closeIceSocket(mIceSockfd4);
		mIceSockfd4 = -1;
		VideoModule.getInstance().mUdpUnit.closeIceSocket(mIceSockfd6);
		mIceSockfd6 = -1;

		// AIAMedLibのインターフェースを非同期で閉じる
		new Thread(new Runnable() {
			@Override
			public void run() {
				closeSessionMain();
				closeSessionSub();
			}
		}).start();
		// Installs the caller's handler so the handle messages attached by the teardown steps
		// (DISCNCT_REP, LEAVE_USER_REP, 91001) reach it.
		setSendHandler(sendHandler);
		if (isDoingCleanupForRestartActivity) {
			isDoingCleanupForRestartActivity = false;
		}

		// The teardown list is built from the history before resetHistory clears it; swapping
		// these steps would always yield only the reset request.
		LinkedBlockingQueue queue = new LinkedBlockingQueue<>(getCleanupRequests(didConnect));
		relayQueue.execute(queue);

		resetHistory();
		mDeleteNotifyID = 0;
	}

	/**
	 * 通信・NC関連の設定のクリア
	 */
	public void cleanupForRestartActivity() {
		VideoModule.getInstance().mUdpUnit.closeIceSocket(mIceSockfd4);
		mIceSockfd4 = -1;
		VideoModule.getInstance().mUdpUnit.closeIceSocket(mIceSockfd6);
		mIceSockfd6 = -1;

		// Immediately reset the session ids
		final int sessionIdMain = mSessionIdMain;
		final int sessionIdSub = mSessionIdSub;
		mSessionIdMain = 0;
		mSessionIdSub = 0;

		// Asynchronously close AIAMedLib interfaces
		new Thread(new Runnable() {
			@Override
			public void run() {
				AiaMedlibModule.getInstance().closeInterface(sessionIdMain);
				AiaMedlibModule.getInstance().closeInterface(sessionIdSub);
			}
		}).start();

		// With no send handler, onFire leaves the handle messages of these steps undelivered, and
		// the queue-finish message is dropped.
		setSendHandler(null);

		LinkedBlockingQueue queue = new LinkedBlockingQueue<>(getAfterRestartActivityRequests());
		relayQueue.execute(queue, 4);

		resetHistory();
		mDeleteNotifyID = 0;
	}

	/**
	 * リレー状態リセット要求を行う
	 */
	public void reset() {
		// Queues an immediate reset (no 50 ms delay) on its own, without leave or disconnect
		// steps.
		LinkedBlockingQueue queue = new LinkedBlockingQueue<>(getResetMedStatusRequests(false));
		relayQueue.execute(queue);
	}

	/**
	 * 全てのタイマーを無効にする
	 */
	public void disableAllWaitTimers() {
		// Clears the collections but not the posted callbacks. Callbacks already posted still run,
		// but they find an empty expected set and report nothing.
		synchronized (mTimeoutLock) {
			mExpectedMessages.clear();
			mTimeoutMessages.clear();
			mTimeoutHandlers.clear();
			mTimeoutRunnables.clear();
		}
	}

	/**
	 * Returns true if any entry is nonzero, and false for null or all zeros; for example, {0, 0}
	 * gives false and {0, 3} gives true.
	 */
	public boolean isAvailableVideoCodec() {
		if (videoCodec != null) {
			for (int codec : videoCodec) {
				if (codec != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 履歴クリア
	 */
	public void resetHistory() {
		receiveMsgHistory = new HashMap<>();
		latestReceiveMsgId = 0;
	}

	/**
	 * 受信ユーザ追加のリクエストのリストを取得
	 *
	 * @return リクエストリスト
	 */
	public List getAddReceiveUserRequests() {
		// Queues the main-session init, then the add-receive-user and update-receive-user
		// requests. The ICE and DTLS steps are appended at run time by the update reply's
		// post-fire listener, so they get that reply's parameters.
		List list = new LinkedList<>();
		/*
		 * 90001(prm): init request
		 * 30011(prm): add rcv user request
		 * 31011(prm -> prm_sig): add rcv user reply
		 * 30012(prm): update rcv user request
		 * 31012(prm_sig): update rcv user reply
		 * 190002: STUN REQ
		 * 1(recv prm: reserveRelayPrm): STUN REPLY
		 * 2(prm -> Handler): DTLS REPLY -> Handler
		 * 190003: POST_DTLS_REQ
		 */

		list.add(new RelayMessage(90001));

		list.add(new RelayMessage(
				AiaccLibMsgID.ADD_RCV_USER_REQ, AiaccLibMsgID.ADD_RCV_USER_REP,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						// The same new parameter object becomes both the relay and the reserved
						// parameters; it carries the peer id and, if an earlier step reserved one,
						// its media connection.
						AiaccLibRelayPrm reservedPrm = message.getReserveRelayPrm();

						message.setCallId(mCallId);
						AiaccLibRelayPrm relayPrm = new AiaccLibRelayPrm();
						relayPrm.setkCorCliId(mCorCliId);
						if (reservedPrm != null) {
							relayPrm.setkMediaConn(reservedPrm.getkMediaConn());
						}

						message.setRelayPrm(relayPrm);
						message.setReserveRelayPrm(relayPrm);
						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						// Keeps the codec arrays for isAvailableVideoCodec and the getters. A copy
						// of the media connection goes into the reserved parameters so the update
						// request's pre-fire can read the ids and media from it.
						AiaccLibRelayPrm reservedPrm = message.getReserveRelayPrm();
						AiaccLibRelayPrm relayPrm = message.getRelayPrm();

						// 受信したコーデックを保持する
						videoCodec = relayPrm.getkMediaConn().getAnVideoCodec();
						soundCodec = relayPrm.getkMediaConn().getAnSoundCodec();

						if (reservedPrm != null) {
							reservedPrm.setkMediaConn(new AiaccLibMediaPrm(relayPrm.getkMediaConn()));
						} else {
							message.setReserveRelayPrm(relayPrm);
						}

						return message;
					}
				},
				13000));

		list.add(new RelayMessage(
				AiaccLibMsgID.UPDATE_RCV_USER_REQ, AiaccLibMsgID.UPDATE_RCV_USER_REP,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						// Expects reserved parameters from the add reply, and a DTLS info for the
						// main slot, so 90001 must have succeeded; the local fingerprint gets the
						// "sha-256 " prefix.
						AiaccLibRelayPrm reservedPrm = message.getReserveRelayPrm();
						AiaccLibRelayPrm relayPrm = message.getRelayPrm();
						relayPrm.setkCliId(reservedPrm.getkCliId());
						relayPrm.setkCorCliId(reservedPrm.getkCorCliId());
						relayPrm.setkMediaConn_nFecPayloadType(AiaccLibFecPayloadType.FEC_PAYLOAD);
						relayPrm.setkMediaConn_kFP("sha-256 " + mDtlsInfoMain.getsFingerprint());
						relayPrm.setkMediaConn_kUfrag(mDtlsInfoMain.getsUserFragment());
						relayPrm.setkMediaConn_kPwd(mDtlsInfoMain.getsPassword());

						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						// Saved so the appended 190002 step can copy this message's parameters.
						// UPDATE_RCV_USER_REP as the takeover id selects the main session and the
						// receive-key branch of the DTLS step.
						mLastMessageReceive = message;

						List list = getSTUNBindingRequests(AiaccLibMsgID.UPDATE_RCV_USER_REP);
						LinkedBlockingQueue queue = new LinkedBlockingQueue<>(list);
						relayQueue.execute_append(queue, 2);

						return message;
					}
				},
				13000));

		return list;
	}

	//	#########################
	//	ユーザ追加（音声送信）
	//	#########################

	/**
	 * 送信ユーザ追加のリクエストのリストを取得
	 *
	 * @return リクエストリスト
	 */
	public List getAddSndUserRequests() {
		// Sequence for the send direction on the sub session: init 90004, then ADD_SND_USER_REQ.
		// Its reply's post-fire appends the ICE and DTLS steps for 90005 and 90006.
		List list = new LinkedList<>();
		/*
		 * 90004(): init request
		 * 30021(test prm -> callid, prm, prm_sig): add snd user request
		 * 31021(prm, prm_sig): add snd user reply
		 * 190002: STUN REQ
		 * 1(recv prm: reserveRelayPrm): STUN REPLY
		 * 2(prm -> Handler): DTLS REPLY -> Handler
		 * 190003: POST_DTLS_REQ
		 */

		list.add(new RelayMessage(90004));

		list.add(new RelayMessage(AiaccLibMsgID.ADD_SND_USER_REQ, AiaccLibMsgID.ADD_SND_USER_REP,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						AiaccLibRelayPrm relayPrm = new AiaccLibRelayPrm();
						relayPrm.setkCorCliId(mCorCliId);

						// Offers sound codec {1, 0} and video {0, 0}. The payload types are both
						// 0xFFFFFFFF, which is -1 as an int.
						relayPrm.getkMediaConn().setAnSoundCodec(new int[] { 1, 0 });
						relayPrm.getkMediaConn().setAnVideoCodec(new int[] { 0, 0 });

						relayPrm.getkMediaConn().setkFP("sha-256 " + mDtlsInfoSub.getsFingerprint());
						relayPrm.getkMediaConn().setkUfrag(mDtlsInfoSub.getsUserFragment());
						relayPrm.getkMediaConn().setkPwd(mDtlsInfoSub.getsPassword());
						relayPrm.getkMediaConn().setnFecPayloadType(AiaccLibFecPayloadType.FEC_PAYLOAD);
						relayPrm.getkMediaConn().setnCandiNum(mCandLocal.getnCandNum());
						// Math.random() is in [0, 1), so after the cast to int the SSRC lies in 0
						// to Integer.MAX_VALUE - 1 and is never negative.
						mSsrc = (int) (Math.random() * Integer.MAX_VALUE);
						relayPrm.getkMediaConn().setnSoundSsrc(mSsrc);
						relayPrm.getkMediaConn().setAnSoundPayloadType(new int[] { 0xFFFFFFFF, 0xFFFFFFFF });
						String candiDateString = "";

						// Unlike the init step's join loop, this loop does not stop at the first
						// null and passes every slot of the candidate array.
						for (String element : mCandLocal.getArrayCandiDate()) {
							candiDateString += (element + " ");
							relayPrm.getkMediaConn().addkCandiDate(element);
						}

						message.setCallId(mCallId);
						message.setRelayPrm(relayPrm);
						message.setReserveRelayPrm(relayPrm);
						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						// Copies the reply's media connection into the reserved parameters, which
						// the ICE step reads as the peer side. It saves the message for step
						// 190002, and ADD_SND_USER_REP selects the sub session steps.
						AiaccLibRelayPrm relayPrm = message.getRelayPrm();
						AiaccLibRelayPrm reservedRelayPrm = message.getReserveRelayPrm();
						reservedRelayPrm.setkMediaConn(new AiaccLibMediaPrm(relayPrm.getkMediaConn()));

						mLastMessageSend = message;

						List list = getSTUNBindingRequests(AiaccLibMsgID.ADD_SND_USER_REP);
						LinkedBlockingQueue queue = new LinkedBlockingQueue<>(list);
						relayQueue.execute_append(queue, 2);

						return message;
					}
				},
				13000));

		return list;
	}

	/**
	 * Activity再起動後のリクエストのリストを取得
	 *
	 * @return リクエストリスト
	 */
	public List getAfterRestartActivityRequests() {
		// Teardown used after an activity restart: a leave request that waits for no reply, then
		// an immediate status reset.
		List list = new LinkedList<>();
		list.addAll(getLeaveUserRequests());
		list.addAll(getResetMedStatusRequests(false));
		return list;
	}

	public String getCallCancelReqCID() {
		return callCancelReqCID;
	}

	public String getCallReqCID() {
		return callReqCID;
	}

	public void setCallReqCID(String callReqCID) {
		this.callReqCID = callReqCID;
	}

	/**
	 * callKindを取得
	 *
	 * @return callKind
	 */
	public int getCallKind() {
		return mCallKind;
	}

	/**
	 * callKindをセット
	 *
	 * @param callKind callKind
	 */
	public void setCallKind(int callKind) {
		mCallKind = callKind;
	}

	/**
	 * termIdを取得
	 *
	 * @return termId
	 */
	public int getTermId() {
		return mTermId;
	}

	/**
	 * termIdをセット
	 *
	 * @param termId termId
	 */
	public void setTermId(int termId) {
		mTermId = termId;
	}

	/**
	 * termKindを取得
	 *
	 * @return termKind
	 */
	public int getTermKind() {
		return mTermKind;
	}

	/**
	 * termKindをセット
	 *
	 * @param termKind termKind
	 */
	public void setTermKind(int termKind) {
		mTermKind = termKind;
	}

	/**
	 * callIdを取得
	 *
	 * @return callId
	 */
	public String getCallId() {
		return mCallId;
	}

	/**
	 * callIdをセット
	 *
	 * @param callId callId
	 */
	public void setCallId(String callId) {
		mCallId = callId;
	}

	public String getCorCliId() {
		return mCorCliId;
	}

	/**
	 * corCliIdをセット
	 *
	 * @param corCliId corCliId
	 */
	public void setCorCliId(String corCliId) {
		mCorCliId = corCliId;
	}

	/**
	 * リレー開始時相当のリクエストのリストを取得
	 */
	public List getStaRelayRequests(final AiaccLibSignalingPrm signalingPrm) {
		// Sequence to start a relay: main init, STA_RELAY_REQ, then the four ICE and DTLS steps
		// already in the same list, with STA_RELAY_REP as the takeover id.
		List list = new LinkedList<>();

		list.add(new RelayMessage(90001));

		list.add(new RelayMessage(AiaccLibMsgID.STA_RELAY_REQ, AiaccLibMsgID.STA_RELAY_REP,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						// Both the field and the message call id are emptied, so the start request
						// carries no call id and a successful reply can set a new one.
						mCallId = "";
						AiaccLibRelayPrm relayPrm = new AiaccLibRelayPrm();
						relayPrm.getkMediaConn().setAnSoundCodec(new int[] { 1, 0 });
						relayPrm.getkMediaConn().setAnVideoCodec(new int[] { 0, 0 });

						relayPrm.getkMediaConn().setkFP("sha-256 " + mDtlsInfoMain.getsFingerprint());
						relayPrm.getkMediaConn().setkUfrag(mDtlsInfoMain.getsUserFragment());
						relayPrm.getkMediaConn().setkPwd(mDtlsInfoMain.getsPassword());
						relayPrm.getkMediaConn().setnCandiNum(mCandLocal.getnCandNum());
						mSsrc = (int) (Math.random() * Integer.MAX_VALUE);
						relayPrm.getkMediaConn().setnSoundSsrc(mSsrc);
						String candiDateString = "";

						for (String element : mCandLocal.getArrayCandiDate()) {
							candiDateString += (element + " ");
							relayPrm.getkMediaConn().addkCandiDate(element);
						}

						message.setCallId("");

						// onFire reads call kind, term id and term kind from this signalling
						// object when the request fires, so it must not be null.
						message.setSignalingPrm(signalingPrm);
						message.setRelayPrm(relayPrm);
						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						// The reply's relay parameters become the reserved parameters; the ICE
						// step's pre-fire takes the peer media from there.
						AiaccLibRelayPrm relayPrm = message.getRelayPrm();
						message.setReserveRelayPrm(relayPrm);

						return message;
					}
				},
				13000));

		list.addAll(getSTUNBindingRequests(AiaccLibMsgID.STA_RELAY_REP));

		return list;
	}

	/**
	 * 音声ユーザ離脱のリクエストのリストを取得（応答待ちあり）
	 *
	 * @return リクエストリスト
	 */
	public List getLeaveUserWaitReplyRequests() {
		// Waits up to 13000 ms for LEAVE_USER_REP. The attached handle message uses the expected
		// reply id as what and carries the signalling parameters under the class's simple name.
		List list = new LinkedList<>();

		list.add(new RelayMessage(AiaccLibMsgID.LEAVE_USER_REQ, AiaccLibMsgID.LEAVE_USER_REP,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						AiaccLibRelayPrm relayPrm = new AiaccLibRelayPrm();
						relayPrm.setnRelSess(0);
						message.setRelayPrm(relayPrm);
						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						Message handleMessage = Message.obtain();
						handleMessage.what = message.getExpectedRepId();
						Map<String, Object> map = new HashMap<>();
						map.put(AiaccLibSignalingPrm.class.getSimpleName(), message.getSignalingPrm());
						handleMessage.obj = map;
						message.setHandleMessage(handleMessage);
						return message;
					}
				},
				13000));

		return list;
	}

	/**
	 * 音声ユーザ離脱のリクエストのリストを取得
	 *
	 * @return リクエストリスト
	 */
	public List getLeaveUserRequests() {
		// Sends the leave request without a reply id or timer; the attached handle message still
		// uses what=LEAVE_USER_REP.
		List list = new LinkedList<>();

		list.add(new RelayMessage(AiaccLibMsgID.LEAVE_USER_REQ,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						AiaccLibRelayPrm relayPrm = new AiaccLibRelayPrm();
						relayPrm.setnRelSess(0);
						message.setRelayPrm(relayPrm);
						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						Message handleMessage = Message.obtain();
						handleMessage.what = AiaccLibMsgID.LEAVE_USER_REP;
						Map<String, Object> handleMessageMap = new HashMap<>();
						handleMessageMap.put(AiaccLibSignalingPrm.class.getSimpleName(), message.getSignalingPrm());
						handleMessage.obj = handleMessageMap;
						message.setHandleMessage(handleMessage);
						return message;
					}
				}));

		return list;
	}

	/**
	 * seding handlerをセット
	 *
	 * @param sendHandler seding handler
	 */
	public void setSendHandler(Handler sendHandler) {
		this.sendHandler = sendHandler;
	}

	/**
	 * seding handlerを取得
	 *
	 * @return sendHandler
	 */
	public Handler getSendHandler() {
		return sendHandler;
	}

	/**
	 * receive handlerをセット
	 *
	 * @param receiveHandler receive handler
	 */
	public void setReceiveHandler(Handler receiveHandler) {
		this.receiveHandler = receiveHandler;
	}

	/**
	 * receive handlerを取得
	 *
	 * @return receiveHandler
	 */
	public Handler getReceiveHandler() {
		return receiveHandler;
	}

	/**
	 * failure handlerをセット
	 *
	 * @param failureHandler failure handler
	 */
	public void setFailureHandler(Handler failureHandler) {
		this.failureHandler = failureHandler;
	}

	/**
	 * failure handlerを取得
	 *
	 * @return failureHandler
	 */
	public Handler getFailureHandler() {
		return failureHandler;
	}

	/**
	 * リレーシーケンス開始要求から切断確認応答受信までの処理に必要なリクエストリストを取得
	 *
	 * @return リクエストリスト
	 */
	public List getCleanupRequests(boolean didConnect) {
		// Picks teardown steps from the last received id. After DISCNCT_REQ it queues leave,
		// disconnect reply and delayed reset; after VIEW_REC_DT_REP, leave and delayed reset.
		// Otherwise, if any add-user or relay-start reply is in history, it queues leave,
		// disconnect and delayed reset; if none is, only the delayed reset.
		List list = new LinkedList<>();

		// 最後に受信したメッセージに応じて解放要求を組み立てる
		int latestMsgId = latestReceiveMsgId;
		switch (latestMsgId) {
		// 切断要求(23003)を受信している場合
		case AiaccLibMsgID.DISCNCT_REQ:
			// 音声ユーザ離脱要求の送信。30031
			list.addAll(getLeaveUserRequests());

			// 切断応答を返信。24003
			list.addAll(getDisconnectReplies());
			break;
		// 録画データ視聴応答(24041)を受信している場合
		case AiaccLibMsgID.VIEW_REC_DT_REP:
			// 音声ユーザ離脱要求の送信。30031
			list.addAll(getLeaveUserRequests());
			break;
		default:
			break;
		}

		// Returning here keeps the history check below from adding a second leave and disconnect.
		if (!list.isEmpty()) {
			list.addAll(getResetMedStatusRequests());
			return list;
		}

		if (receiveMsgHistory.containsKey(AiaccLibMsgID.ADD_SND_USER_REP) // 音声送信ユーザ返答を受信した状態
				|| receiveMsgHistory.containsKey(AiaccLibMsgID.ADD_RCV_USER_REP) // 受信ユーザ追加返答を受信した状態
				|| receiveMsgHistory.containsKey(AiaccLibMsgID.STA_RELAY_REP)) // リレー開始時相当の返答を受信した場合
		{
			list.addAll(getDisconnectAfterLeaveUserRequests()); // Implement leave user and then disconnect
		}

		list.addAll(getResetMedStatusRequests());

		return list;
	}

	/**
	 * Defaults to the delayed form, so the status reset in onFire runs 50 ms after the step fires.
	 */
	public List getResetMedStatusRequests() {
		return getResetMedStatusRequests(true);
	}

	/**
	 * リレー状態リセット要求リストを取得
	 *
	 * @param needDelay リセットを遅らせるか
	 * @return リクエストリスト
	 */
	public List getResetMedStatusRequests(final boolean needDelay) {
		List list = new LinkedList<>();

		// The pre-fire stores the delay flag on the message, where onFire reads it. The post-fire
		// attaches a what=91001 handle message with an empty map.
		list.add(new RelayMessage(91001,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						message.setNeedDelayAiaccLibModule(needDelay);
						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						Message handleMessage = Message.obtain();
						handleMessage.what = message.getMsgId();
						Map<String, Object> map = new HashMap<>();
						handleMessage.obj = map;
						message.setHandleMessage(handleMessage);
						return message;
					}
				}));

		return list;
	}

	/**
	 * ICE/STUN・DTLSのリクエストのリストを取得
	 * TODO: retry はどうするか検討は必要
	 *
	 * @param takeOverMsgId 引き継ぎするメッセージID
	 * @return リクエストリスト
	 */
	public List getSTUNBindingRequests(final int takeOverMsgId) {
		// Builds four steps: marker 190002, ICE, DTLS and marker 190003. The takeover id chooses
		// the session slot, how parameters are copied forward, and what the DTLS step reports.
		List list = new LinkedList<>();

		// 送信ユーザ追加応答の場合はSUB、それ以外はMAINのセッションを使用する
		int iceReqId = takeOverMsgId == AiaccLibMsgID.ADD_SND_USER_REP ? 90005 : 90002;
		int dtlsReqId = takeOverMsgId == AiaccLibMsgID.ADD_SND_USER_REP ? 90006 : 90003;

		list.add(new RelayMessage(190002,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						// The steps appended at run time copy the parameters of the saved reply
						// message; for STA_RELAY_REP nothing is copied.
						switch (takeOverMsgId) {
						case AiaccLibMsgID.UPDATE_RCV_USER_REP:
							relayQueue.copyParameters(message, mLastMessageReceive);
							break;
						case AiaccLibMsgID.ADD_SND_USER_REP:
							relayQueue.copyParameters(message, mLastMessageSend);
							break;
						default:
							break;
						}
						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						Message handleMessage = Message.obtain();
						handleMessage.what = message.getMsgId();
						// The marker is posted straight to receiveHandler as what=190002 when the
						// step completes.
						if (receiveHandler != null) {
							receiveHandler.sendMessage(handleMessage);
						}
						return message;
					}
				}));

		// Waits 13000 ms for the AIAMEDLIB_IP event. If that times out, notifyFailure reports it
		// as 91002.
		list.add(new RelayMessage(iceReqId, AiaMedLibEventCode.AIAMEDLIB_IP,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						// Takes the peer media from the previous reply's reserved parameters;
						// onFire passes its media connection to aiamedlib_startICE.
						if (replyMessage.getReserveRelayPrm() != null) {
							message.setRelayPrm(replyMessage.getReserveRelayPrm());
						}
						return message;
					}
				},
				13000));

		// Waits 13000 ms for the AIAMEDLIB_RTPKEY event, which is reported as 91003 on timeout.
		// The post-fire turns the key event into a handle message whose what is the takeover id.
		list.add(new RelayMessage(dtlsReqId, AiaMedLibEventCode.AIAMEDLIB_RTPKEY,
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						AiaMedLibTermRemoteIpPortPrm icePortPrm = message.getIpPortPrm();
						AiaccLibRelayPrm relayPrm = message.getRelayPrm();

						Message handleMessage = Message.obtain();
						Map<String, Object> map = new HashMap<>();
						handleMessage.what = takeOverMsgId;
						switch (takeOverMsgId) {
						case AiaccLibMsgID.STA_RELAY_REP:
							// The send side gets the server SRTP key, the local SSRC and both
							// sockets. The main session is then closed, since its keys and
							// descriptors have been extracted.
							map.put(MsgDef.ENC_KEY_BIN, icePortPrm.getkSrtpKey().getsSrtpServerKey());
							map.put(MsgDef.SEND_AUDIO_SSRC, mSsrc);
							map.put(MsgDef.SOCK_FD, icePortPrm.getSockfd());
							map.put(MsgDef.SOCK_FD6, icePortPrm.getSockfd6());
							handleMessage.obj = map;
							closeSessionMain();
							break;
						case AiaccLibMsgID.UPDATE_RCV_USER_REP:
							AiaccLibMediaPrm recvRelayPrm = relayPrm.getkMediaConn();
							// The receive side gets the client SRTP key, the first sound and video
							// payload types, the FEC type, the peer SSRCs and the sockets.
							map.put(MsgDef.DEC_KEY_BIN, icePortPrm.getkSrtpKey().getsSrtpClientKey());
							map.put(MsgDef.AUDIO_PAYLOAD_TYPE, recvRelayPrm.getAnSoundPayloadType()[0]);
							map.put(MsgDef.VIDEO_PAYLOAD_TYPE, recvRelayPrm.getAnVideoPayloadType()[0]);
							map.put(MsgDef.FEC_PAYLOAD_TYPE, recvRelayPrm.getnFecPayloadType());
							map.put(MsgDef.RECV_AUDIO_SSRC, recvRelayPrm.getnSoundSsrc());
							map.put(MsgDef.RECV_VIDEO_SSRC, recvRelayPrm.getnVideoSsrc());
							map.put(MsgDef.SOCK_FD, icePortPrm.getSockfd());
							map.put(MsgDef.SOCK_FD6, icePortPrm.getSockfd6());
							handleMessage.obj = map;
							closeSessionMain();
							break;
						case AiaccLibMsgID.ADD_SND_USER_REP:
							map.put(MsgDef.ENC_KEY_BIN, icePortPrm.getkSrtpKey().getsSrtpServerKey());
							map.put(MsgDef.SEND_AUDIO_SSRC, mSsrc);
							map.put(MsgDef.SOCK_FD, icePortPrm.getSockfd());
							map.put(MsgDef.SOCK_FD6, icePortPrm.getSockfd6());
							handleMessage.obj = map;
							closeSessionSub();
							break;
						// For any other takeover id, the handle message keeps that id but carries
						// a null obj.
						default:
							break;
						}

						message.setHandleMessage(handleMessage);
						return message;
					}
				},
				13000));

		// Closing marker, posted to receiveHandler as what=190003 after the DTLS step.
		list.add(new RelayMessage(190003,
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						Message handleMessage = Message.obtain();
						handleMessage.what = message.getMsgId();
						if (receiveHandler != null) {
							receiveHandler.sendMessage(handleMessage);
						}
						return message;
					}
				}));
		return list;
	}

	/**
	 * disconnectリクエストのリストを取得
	 *
	 * @return リクエストリスト
	 */
	public List getDisconnectRequests() {
		List list = new LinkedList<>();

		// Sends the disconnect request with the normal-clearing reason and no reply timer; its
		// handle message uses what=DISCNCT_REP.
		list.add(new RelayMessage(AiaccLibMsgID.DISCNCT_REQ,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
						signalingPrm.setnDiscReason(AiaccLibDisconnectReason.NOMAL_CALL_CLEARING);

						message.setSignalingPrm(signalingPrm);
						return message;
					}
				},
				new MqttMessages.OnPostFireListener() {
					@Override
					public RelayMessage onPostFire(RelayMessage message) {
						Message handleMessage = Message.obtain();
						handleMessage.what = AiaccLibMsgID.DISCNCT_REP;

						Map<String, Object> map = new HashMap<>();
						map.put(AiaccLibSignalingPrm.class.getSimpleName(), message.getSignalingPrm());
						handleMessage.obj = map;
						message.setHandleMessage(handleMessage);
						return message;
					}
				}));

		return list;
	}

	/**
	 * 離脱後の切断要求のリストを取得
	 *
	 * @return リクエストリスト
	 */
	public List getDisconnectAfterLeaveUserRequests() {
		// The leave request is placed before the disconnect request, so the queue sends them in
		// that order.
		List list = new LinkedList<>();

		// 音声ユーザ離脱要求の送信。30031
		List requests = getLeaveUserRequests();
		list.addAll(requests);
		requests = getDisconnectRequests();
		list.addAll(requests);

		return list;
	}

	/**
	 * 切断応答のリストを取得
	 *
	 * @return リクエストリスト
	 */
	public List getDisconnectReplies() {
		List list = new LinkedList<>();

		// Answers a received disconnect request with REP_OK; nothing is attached for the handlers.
		list.add(new RelayMessage(AiaccLibMsgID.DISCNCT_REP,
				new MqttMessages.OnPreFireListener() {
					@Override
					public RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage) {
						AiaccLibSignalingPrm signalingPrm = new AiaccLibSignalingPrm();
						signalingPrm.setnRsltCd(AiaccLibReplyCode.REP_OK);

						message.setSignalingPrm(signalingPrm);

						return message;
					}
				}));

		return list;
	}

	/**
	 * Relay の例外処理
	 *
	 * @param reason:  例外理由
	 * @param errorCD: エラーコード
	 * @param message: エラーを生じた要求
	 */
	public void notifyFailure(MqttMessages.MqttReasonCode reason, int errorCD, RelayMessage message) {
		// Passing 0 as notifyId makes the four-argument form derive the id from the message.
		notifyFailure(reason, 0, errorCD, message);
	}

	/**
	 * Relay の例外処理（実際の処理）
	 *
	 * @param code     例外理由
	 * @param notifyId 状態通知ID
	 * @param errorCD  エラーコード
	 * @param message  エラーを生じた要求
	 */
	public void notifyFailure(MqttMessages.MqttReasonCode code, int notifyId, int errorCD, RelayMessage message) {
		// The message must be non-null, since its id is read first; callers with no request pass
		// RelayMessage.getEmptyMessage().
		int msgId = message.getMsgId();
		String reason = code.description;
		int notifyMsgId = 0;
		// A nonzero notifyId wins. Otherwise a timeout with an expected reply id reports that
		// reply id, and anything else reports the request id; for example, a PUBACK failure on
		// ADD_SND_USER_REQ is posted as ADD_SND_USER_REQ.
		if (notifyId != 0) {
			notifyMsgId = notifyId;
		} else if (code.equals(MqttMessages.MqttReasonCode.TIME_OUT)
				&& message.getExpectedRepId() != 0) {
			notifyMsgId = message.getExpectedRepId();
		} else {
			notifyMsgId = message.getMsgId();
		}

		// The two AIAMedLib event codes are turned into the internal ids 91002 (ICE) and 91003
		// (DTLS).
		switch (notifyMsgId) {
		case AiaMedLibEventCode.AIAMEDLIB_IP:
			notifyMsgId = 91002;
			break;
		case AiaMedLibEventCode.AIAMEDLIB_RTPKEY:
			notifyMsgId = 91003;
			break;
		default:
			break;
		}

		// During restart cleanup these failures return before timers are cleared, the handler is
		// notified or the queue is cleared, so the sequence continues.
		if (isDoingCleanupForRestartActivity
				&& (notifyMsgId == AiaccLibMsgID.LEAVE_USER_REQ
				|| notifyMsgId == AiaccLibMsgID.LEAVE_USER_REP
				|| notifyMsgId == 91001)) {
			return;
		}

		//すべてのタイムアウトをdisableにする, 「disable状態にする → disableリストに追加 → 次回の受信でdisableリストに含まれていたら破棄する」
		disableAllWaitTimers();

		// Only the code and errorCD are posted; the request itself is not included in the map.
		if (failureHandler != null) {
			Message handleMessage = Message.obtain();
			Map<String, Object> map = new HashMap<>();
			handleMessage.what = notifyMsgId;

			// putを使って、MapにKeyとValueを格納していく。
			map.put(MsgDef.REASON, code);
			map.put(MsgDef.ERROR_CD, errorCD);
			handleMessage.obj = map;

			failureHandler.sendMessage(handleMessage);
		}

		//DIFFER_MESSAGE以外のエラーが発生したら、queueを削除しておく
		if (!code.equals(MqttMessages.MqttReasonCode.DIFFER_MESSAGE)) {
			relayQueue.clear();
		}
	}

	/**
	 * relay通信を実行する
	 *
	 * @param message 中継パラメーター
	 */
	public void onFire(RelayMessage message) {
		// Dispatches one queued step. It stamps the call id, delivers any attached handle message,
		// arms the reply timer, calls the native module for the step's id, and reports a nonzero
		// result as a PUBACK failure.
		Trace.beginSection("relayOnFire: " + message.getMsgId());

		if (mCallId != null && !mCallId.isEmpty()) {
			message.setCallId(mCallId);
		}

		// The handle message is cleared after sending so it is not delivered twice. If sendHandler
		// is null, the message stays attached.
		if (sendHandler != null && message.getHandleMessage() != null) {
			sendHandler.sendMessage(message.getHandleMessage());
			message.setHandleMessage(null);
		}

		final AiacclibModule module = AiacclibModule.getInstance();
		// The timer key is the expected reply id, not the request id, and only steps built with a
		// timeout (13000 here) arm one.
		if (message.getTimeout() > 0) {
			//wrapメソッドを呼ぶ前に時間の設定をする
			startWaitTimer(message, message.getExpectedRepId(), message.getTimeout());
		}
		short nRtn = 0;
		// TODO: retry は必要か
		AiaccLibSignalingPrm signalingPrm = message.getSignalingPrm();
		int msgId = message.getMsgId();
		switch (msgId) {
		case 90001:
		case 90004:
			nRtn = aiamedlib_init(message.getMsgId());
			break;
		case 90002:
		case 90005:
			nRtn = aiamedlib_startICE(message.getRelayPrm().getkMediaConn(), message.getMsgId());
			break;
		case 90003:
		case 90006:
			nRtn = aiamedlib_startDTLS(message.getMsgId());
			break;
		case AiaccLibMsgID.STA_RELAY_REQ:
			mCallKind = signalingPrm.getnCallKind();
			mTermId = signalingPrm.getnTermId();
			mTermKind = signalingPrm.getnTermKind();
			nRtn = module.wrap_sta_relay_req(message.getRelayPrm());
			break;
		case AiaccLibMsgID.ADD_SND_USER_REQ:
			nRtn = module.wrap_add_snd_user_req(message.getCallId(), message.getRelayPrm());
			break;
		case AiaccLibMsgID.ADD_RCV_USER_REQ:
			// This passes mCallId, which matches the message's call id whenever it is non-empty,
			// since it was stamped on the message above.
			nRtn = module.wrap_add_rcv_user_req(mCallId, message.getRelayPrm());
			break;
		case AiaccLibMsgID.UPDATE_RCV_USER_REQ:
			nRtn = module.wrap_update_rcv_user_req(message.getCallId(), message.getRelayPrm());
			break;
		case AiaccLibMsgID.LEAVE_USER_REQ:
			// The leave result is discarded unless a reconnect is in progress, so an ordinary
			// teardown continues even if the leave call fails.
			short leaveRtn = module.wrap_leave_user_req(mCallId, message.getRelayPrm());
			// 再接続中のみ結果を判定する
			if (isReconnect) {
				nRtn = leaveRtn;
			}
			break;
		case AiaccLibMsgID.DISCNCT_REQ:
			// The disconnect request and reply results are ignored, so these steps never raise a
			// PUBACK failure.
			module.wrap_disconnect_req(mCallId, message.getSignalingPrm());
			break;
		case AiaccLibMsgID.DISCNCT_REP:
			module.wrap_disconnect_rep(mCallId, message.getSignalingPrm());
			break;
		case 91001:
			// The no-argument Handler uses the calling thread's looper and throws if that thread
			// has none. The reset then runs 50 ms later on that looper.
			if (message.isNeedDelayAiaccLibModule()) {
				// リレー状態リセットを50ms遅らせて実行する
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						module.reset_status();
					}
				}, 50L);
			} else {
				module.reset_status();
			}
			break;
		default:
			break;
		}

		// Any nonzero code from the native calls above, such as 1 for an unknown id in the
		// AIAMedLib helpers, becomes the errorCD of a PUBACK failure.
		if (nRtn != 0) {
			notifyFailure(MqttMessages.MqttReasonCode.PUBACK, nRtn, message);
		}
		Trace.endSection();
	}

	/**
	 * Checks if the instance is the first of its kind.
	 *
	 * @return True if this is the first instance of it's kind.
	 */
	public boolean isFirstCreate() {
		return isFirstCreate;
	}

	/**
	 * Sets the first creation variable.
	 *
	 * @param isFirstCreate: The value to set the variable to.
	 */
	public void setFirstCreate(boolean isFirstCreate) {
		this.isFirstCreate = isFirstCreate;
	}

	/**
	 * Verifies whether the room data set flag is set to true.
	 *
	 * @return True if room data has already been set.
	 */
	public boolean isDidSetRoomData() {
		return didSetRoomData;
	}

	/**
	 * Sets the room data flag.
	 *
	 * @param didSetRoomData: The value to set the variable to.
	 */
	public void setDidSetRoomData(boolean didSetRoomData) {
		this.didSetRoomData = didSetRoomData;
	}

	/**
	 * Check if already judged inhome or not
	 *
	 * @return didInHome
	 */
	public boolean isDidInHomeJudge() {
		return didInHomeJudge;
	}

	/**
	 * Set InHome judge status
	 *
	 * @param didInHomeJudge
	 */
	public void setDidInHomeJudge(boolean didInHomeJudge) {
		this.didInHomeJudge = didInHomeJudge;
	}

	/**
	 * 在宅判定の結果を受け取るreceiverを登録し、在宅判定を要求する
	 */
	public void inHomeJudge() {
		// The receiver is registered before the request is sent, so a fast result is not missed;
		// it unregisters itself after the first result.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_INHOME_JUDGE");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(notificationReceiver, filter);

		IntercomClient.getInstance().sendInHomeJudge();
	}

	/**
	 * receiverの初期化
	 */
	public void initBroadcastReceiver() {
		// Builds the receiver once; later calls return without replacing the callbacks.
		if (relayReceiver != null) {
			return;
		}

		relayReceiver = new RelayBroadcastReceiver(mContext);
		relayReceiver.setRelayMessageCallback(new RelayBroadcastReceiver.RelayMessageCallback() {
			@Override
			public void onAiamedlibRcv(AiaMedLibTermRemoteIpPortPrm ipPortPrm) {
				// An IP event keeps the ICE sockets for cleanup, and an error event is reported as
				// 91004 with an empty message. Every event code is recorded in the history along
				// with its result.
				if (ipPortPrm.getnEventCode() == AiaMedLibEventCode.AIAMEDLIB_IP) {
					// ICE用ソケットを保持する
					mIceSockfd4 = ipPortPrm.getSockfd();
					mIceSockfd6 = ipPortPrm.getSockfd6();
				} else if (ipPortPrm.getnEventCode() == AiaMedLibEventCode.AIAMEDLIB_ERROR) {
					notifyFailure(MqttMessages.MqttReasonCode.REPLY, 91004, ipPortPrm.getnRsltCode(),
							RelayMessage.getEmptyMessage());
				}

				addReceiveMsgHistory(ipPortPrm.getnEventCode(), ipPortPrm.getnRsltCode());
			}

			@Override
			public void onMainUnitCtrlRcv(int messageId, AiaccLibMainUnitCtrlPrm mainUnitCtrlPrm) {
				// Records the reply, adopts a non-empty client id as the peer id, and posts
				// successful replies to receiveHandler. A nonzero result becomes a REPLY failure
				// whose what is messageId.
				addReceiveMsgHistory(messageId, mainUnitCtrlPrm.getnRsltCd());

				if (!mainUnitCtrlPrm.getkCliId().isEmpty()) {
					mCorCliId = mainUnitCtrlPrm.getkCliId();
				}

				Message handleMessage;
				if (receiveHandler != null && mainUnitCtrlPrm.getnRsltCd() == 0) {
					handleMessage = Message.obtain();
					handleMessage.what = messageId;
					Map<String, Object> map = new HashMap<String, Object>();

					// The sender and reply fields are reset to the defaults of a fresh object on
					// the instance that is posted, so receivers get it without them.
					AiaccLibMainUnitCtrlPrm defaultPrm = new AiaccLibMainUnitCtrlPrm();
					mainUnitCtrlPrm.setkCliId(defaultPrm.getkCliId());
					mainUnitCtrlPrm.setkSndHRC(defaultPrm.getkSndHRC());
					mainUnitCtrlPrm.setkReplyHRC(defaultPrm.getkReplyHRC());
					map.put(AiaccLibMainUnitCtrlPrm.class.getSimpleName(), mainUnitCtrlPrm);
					handleMessage.obj = map;
					receiveHandler.sendMessage(handleMessage);
				} else if (mainUnitCtrlPrm.getnRsltCd() != 0) {
					RelayMessage message = new RelayMessage(messageId);
					notifyFailure(MqttMessages.MqttReasonCode.REPLY, mainUnitCtrlPrm.getnRsltCd(), message);
				}
			}

			@Override
			public void onRelayRcv(int msgId, String callId, AiaccLibRelayPrm relayPrm) {
				// Relay traffic for another call is ignored only when isFirstCreate is set and a
				// call id is already bound.
				if (isFirstCreate() && !mCallId.isEmpty() && !mCallId.equals(callId)) {
					return;
				}

				if (isDoingCleanupForRestartActivity) {
					if (msgId == AiaccLibMsgID.LEAVE_USER_REQ
							|| msgId == AiaccLibMsgID.LEAVE_USER_REP
							|| msgId == 91001) {
						return;
					}
				}

				// On reconnect, the first leave reply counts as 200 whatever it carried, and the
				// flag is cleared so later leave replies keep their codes.
				if ((isReconnect) && (msgId == AiaccLibMsgID.LEAVE_USER_REP)) {
					// 再接続時の離脱応答は成功として扱う
					relayPrm.setnRsltCd(200);
					isReconnect = false;
				}

				// 受信したメッセージの履歴を記録
				addReceiveMsgHistory(msgId, relayPrm.getnRsltCd());

				Message handleMessage;
				// A non-200 result is recorded in the history but not forwarded.
				if (relayPrm.getnRsltCd() != 200) {
					return;
				}

				if (callId.equals(AiaccLibDef.D_CALLING_CALL_CID)) {
					return;
				}

				// A successful reply with a call id binds it and adds it to the preference history
				// under "last_cid", except for a leave reply.
				if (!callId.isEmpty() && msgId != AiaccLibMsgID.LEAVE_USER_REP) {
					AppPrefs.instance.addToHistory(callId, "last_cid");
					mCallId = callId;
				}

				// These two replies are not forwarded here; their outcome reaches the handler
				// through the DTLS step's handle message, whose what is the takeover id.
				if (msgId == AiaccLibMsgID.ADD_SND_USER_REP) {
					return;
				}
				if (msgId == AiaccLibMsgID.UPDATE_RCV_USER_REP) {
					return;
				}

				if (receiveHandler != null) {
					handleMessage = Message.obtain();
					handleMessage.what = msgId;
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(AiaccLibRelayPrm.class.getSimpleName(), relayPrm);
					handleMessage.obj = map;
					receiveHandler.sendMessage(handleMessage);
				}
			}

			@Override
			public void onSignalRcv(int messageId, String callId, AiaccLibSignalingPrm sigPrm) {
				// callIdが"9"の場合、または初回生成時の呼出要求はPushControllerへ渡す
				if ((callId.equals(AiaccLibDef.D_CALLING_CALL_CID)) || (messageId == AiaccLibMsgID.CALL_REQ && isFirstCreate)) {
					JSONObject exData = new JSONObject();
					try {
						exData.put("MID", messageId);
						exData.put("VER", sigPrm.getVersion());
						exData.put("CLIID", sigPrm.getkCliId());
						exData.put("PCLIID", sigPrm.getkCorCliId());
						exData.put("DSP1", sigPrm.getkDSP1());
						exData.put("DSP2", sigPrm.getkDSP2());
						exData.put("CKIND", sigPrm.getnCallKind());
						exData.put("TMKIND", sigPrm.getnTermKind());
						exData.put("TMID", sigPrm.getnTermId());
						exData.put("CID", callId);
					} catch (Exception e) {
						e.printStackTrace();
						CloudReporter.reportException(e);
					}

					PushController.getInstance().onPushReceived(exData);
					return;
				}

				// Stored before the call-id filter, so a cancel for a different call still updates
				// callCancelReqCID.
				if (messageId == AiaccLibMsgID.CALL_CANCEL_REQ) {
					callCancelReqCID = callId;
				}

				if (isFirstCreate() && !mCallId.isEmpty() && !mCallId.equals(callId)) {
					return;
				}

				addReceiveMsgHistory(messageId, sigPrm.getnRsltCd());

				// Either REP_OK or 0 counts as success; other results are recorded in the history
				// only.
				if (sigPrm.getnRsltCd() == AiaccLibReplyCode.REP_OK || sigPrm.getnRsltCd() == 0) {
					// Disconnect and cancel replies leave mCallId unchanged; other successful
					// messages with a call id bind it.
					if (!callId.isEmpty() && messageId != AiaccLibMsgID.DISCNCT_REP && messageId != AiaccLibMsgID.CALL_CANCEL_REP) {

						mCallId = callId;
					}

					if (!sigPrm.getkCliId().isEmpty()) {
						mCorCliId = sigPrm.getkCliId();
					}

					// A cancel whose kNcId equals the default client id of a fresh signalling
					// object stops here, without being forwarded.
					if (messageId == AiaccLibMsgID.CALL_CANCEL_REQ && sigPrm.getkNcId().equals(new AiaccLibSignalingPrm().getkCliId())) {
						return;
					}

					Message handleMessage;
					switch (messageId) {
					// A call request on this path also stores the call kind and terminal fields,
					// and sends the same payload to PushController before it is forwarded.
					case AiaccLibMsgID.CALL_REQ:
						mCallKind = sigPrm.getnCallKind();
						mTermId = sigPrm.getnTermId();
						mTermKind = sigPrm.getnTermKind();

						// PushControllerへペイロードを渡す
						JSONObject exData = new JSONObject();
						try {
							exData.put("MID", messageId);
							exData.put("VER", sigPrm.getVersion());
							exData.put("CLIID", sigPrm.getkCliId());
							exData.put("PCLIID", sigPrm.getkCorCliId());
							exData.put("DSP1", sigPrm.getkDSP1());
							exData.put("DSP2", sigPrm.getkDSP2());
							exData.put("CKIND", sigPrm.getnCallKind());
							exData.put("TMKIND", sigPrm.getnTermKind());
							exData.put("TMID", sigPrm.getnTermId());
							exData.put("CID", callId);
						} catch (Exception e) {
							e.printStackTrace();
							CloudReporter.reportException(e);
						}

						PushController.getInstance().onPushReceived(exData);
						break;
					case AiaccLibMsgID.RLS_HOLD_REQ:
						if (CallManager.getInstance().isFirstCreate) {
							CallManager.getInstance().releaseHoldReply();
						}
						break;
					default:
						break;
					}

					if (receiveHandler != null) {
						handleMessage = Message.obtain();
						handleMessage.what = messageId;
						Map<String, Object> map = new HashMap<String, Object>();

						// The call kind and the sender and reply fields are reset to defaults on
						// the posted instance, as is done for main-unit replies.
						AiaccLibSignalingPrm defaultPrm = new AiaccLibSignalingPrm();
						sigPrm.setnCallKind(defaultPrm.getnCallKind());
						sigPrm.setkSndHRC(defaultPrm.getkSndHRC());
						sigPrm.setkReplyHRC(defaultPrm.getkReplyHRC());
						map.put(AiaccLibSignalingPrm.class.getSimpleName(), sigPrm);
						handleMessage.obj = map;
						receiveHandler.sendMessage(handleMessage);
					}
				}
			}

			@Override
			public boolean onCheckMessageId(int messageId) {
				return true;
			}
		});
	}

	public void setGdprNoSet(boolean isGdprNoSet) {
		this.isGdprNoSet = isGdprNoSet;
	}

	public void clearReconnect() {
		isReconnect = false;
	}

	public boolean isReconnect() {
		return isReconnect;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public int[] getVideoCodec() {
		return videoCodec;
	}

	public int[] getSoundCodec() {
		return soundCodec;
	}
}
