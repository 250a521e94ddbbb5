/*
 * Holds the shared constants of the call-control library: the key names used in MQTT payloads,
 * message IDs, return and result codes, status enumerations and media codec numbers. The constants
 * are static final values grouped by domain in nested final classes, and there are no methods or
 * mutable state, so callers refer to them by full path, e.g. AiaccLibDef.AiaccLibMsgID.CALL_REQ.
 * These are compile-time constants, so Java inlines them into the calling classes, and changing a
 * value here only takes effect once those callers are recompiled. Numbers repeat across groups
 * (603 is a reply code in one group and a library error in another), so a value means something
 * only together with the group it came from.
 */
package jp.co.ixtevan.aiacclibdef;

/**
 * Serves only as a namespace: it has no instance fields or methods, so an instance would carry
 * nothing, and all access goes through the static nested classes and top-level constants.
 */
public class AiaccLibDef {

	//	MQTT定義
	public static final class Payload {
		/**
		 * Each key's string value is identical to its constant name, so the text that appears in a
		 * payload is exactly the name seen here. Renaming a constant alone leaves the wire format
		 * unchanged, but editing a value changes the key for every peer that reads it.
		 */
		public static final String VER             = "VER";              //  APIバージョン
		public static final String CID             = "CID";              //  情報セッションID
		public static final String MID             = "MID";              //  メッセージID
		public static final String CKIND           = "CKIND";            //  接続種別区分:0:着信、1:発信、2:緊急発信、3：機内モード、
		public static final String PCLIID          = "PCLIID";           //  接続先スマートフォンクライアントID
		public static final String CLIID           = "CLIID";            //  スマートフォンクライアントID
		public static final String SYS             = "SYS";              //  システム
		public static final String SID             = "SID";              //  ソースID
		public static final String LEN             = "LEN";              //  スマートフォンバージョン
		public static final String PRI             = "PRI";              //  プライオリティ（ＩＯＳのみ）
		public static final String SNDTPC          = "SNDTPC";           //  送信用トピック
		public static final String RCVTPC          = "RCVTPC";           //  受信用トピック
		public static final String NOTFYTIME       = "NOTFYTIME";        //  発信タイムアウト時間
		/**
		 * TTL1/TXT1 and TTL2/TXT2 form two title/body pairs, and DSP1 and DSP2 follow the same
		 * numbering.
		 */
		public static final String TTL1            = "TTL1";             //  通知メッ表示用・セッション中　タイトル
		public static final String TTL2            = "TTL2";             //  通知メッ表示用・セッション終了後　タイトル
		public static final String TXT1            = "TXT1";             //  通知メッ表示用・セッション中　本文
		public static final String TXT2            = "TXT2";             //  通知メッ表示用・セッション終了後　本文
		public static final String DSP1            = "DSP1";             //  DSP管理用
		public static final String DSP2            = "DSP2";             //  DSP管理用
		public static final String ALMNEC          = "ALMNEC";           //  緊急電話番号
		public static final String TMKIND          = "TMKIND";           //  アラーム通知種別（ＩＯＳのみ）
		public static final String TMID            = "TMID";             //  通知ID（ＩＯＳのみ）
	}
    
    //	呼出種別
    public static final int D_CALL_NORMAL        = 1;    // 通常呼出
	/**
	 * Call types are only 1 and 2; 0 is not defined, so an int field left at its default of 0
	 * matches neither type.
	 */
	public static final int D_CALL_EMERGENCY     = 2;    // 緊急呼出
    //  親機グループ
    public static final int D_MNG_RM_GRP            = 1;            // 管理者親機・グループ親機
    public static final int D_COLLECTIVE_ENT_DOOR_M = 2;    // 玄関集合
    public static final int D_CMN_RM_M             = 3;        // 子機共通
    public static final int D_OTHER_RM              = 4;            // 子機その他
    public static final int D_ENT_DOOR_M         = 5;            // 玄関
    public static final int D_IN_DOOR                = 6;               // 室内
    public static final int D_APP                       = 7;                      // アプリフォン
    
    //	SMSメッセージID（暫定）
    public static final String D_CALLING_CALL_CID    = "9";    //　着信
    
    //	アカウント更新種別定義
	public static final class AiaccLibUpdAccountKind {
		/**
		 * Account update kinds start at 1, so a 0 kind is not defined here.
		 */
		public static final int UDP_MAILADDRESS          = 1;    // 1:メールアドレス
		public static final int UPD_PASSWORD             = 2;    // 2:パスワード
	}
    
    //	呼制御処理戻り値
	public static final class AiaccLibReturnCode {
		/**
		 * AIACCLIB_OK is the only success value. AIACCLIB_NG is positive while every specific
		 * failure below is negative, so a test such as result < 0 misses NG, while result !=
		 * AIACCLIB_OK catches both.
		 */
		public static final int AIACCLIB_OK              =  0;       			//		正常
		public static final int AIACCLIB_NG              =  1;      				//		異常
		public static final int AIACCLIB_QUEUE_NG        = -1;        			//		キュー実行失敗
		public static final int AIACCLIB_CALLID_NG       = -2;       			//		CallID異常
		public static final int AIACCLIB_MQTT_NG         = -3;         			//		MQTT未接続状態
		public static final int AIACCLIB_STATUS_NG       = -4;       			//		状態異常
		/**
		 * Values -5, -6 and -10 are not defined between these codes, so a switch over them needs a
		 * default branch to handle any other number.
		 */
		public static final int AIACCLIB_ERROR_TIMEOUT   = -7;   				//		タイムアウトエラー
		public static final int AIACCLIB_ERROR_NETWORK   = -8;   				//		ネットワークエラー
		public static final int AIACCLIB_CALL_NON        = -9;        			//  	通話していない
		/**
		 * The certificate codes -11 and -12 and the TLS code -13 form a separate band below the
		 * network and call codes.
		 */
		public static final int AIACCLIB_CERT_NG         = -11;         		//  	証明書異常
		public static final int AIACCLIB_CERT_EXPIRED    = -12;    				//     証明書は有効期限外
		public static final int AIACCLIB_ERROR_TLS       = -13;       			//		TLS接続エラー
    }
    
    //	呼制御処理結果コード
	public static final class AiaccLibResultCode {
		/**
		 * RESULT_UNMATCH (2) is its own outcome, separate from RESULT_NG, so treating every
		 * non-zero value as the same failure loses that distinction.
		 */
		public static final int RESULT_OK                = 0;
		public static final int RESULT_NG                = 1;
		public static final int RESULT_UNMATCH           = 2;
	};
    
	//	呼制御状態取得結果コード
	public static final class AiaccLibGetStatusResultCode {
		/**
		 * The states run 0 to 27 with no gaps, so an array of 28 entries indexed by state covers
		 * every value. NOT_INIT is 0, which is also the default of an unset int field.
		 */
		public static final int NOT_INIT                 = 0;
		public static final int AFTER_INIT               = 1;
		public static final int STAND_BY                 = 2;
		public static final int CALL_REQUESTING          = 3;
		public static final int CALLING                  = 4;
		public static final int REPLIED                  = 5;
		public static final int CALL_CANCELING           = 6;
		public static final int INCOMING_CALL_READY      = 7;
		public static final int INCOMING_CALL            = 8;
		public static final int REPLYING                 = 9;
		public static final int CALL_CANCELED            = 10;
		/**
		 * Numeric order is not a lifecycle order: status >= TALKING (11) also matches the monitor,
		 * recording-view and voice-recording states 18 to 27, so a range test cannot stand in for
		 * "a call is active".
		 */
		public static final int TALKING                  = 11;
		public static final int ON_HOLD                  = 12;
		public static final int RELEASING_HOLD           = 13;
		public static final int ON_HOLD_RECEIVING        = 14;
		public static final int RELEASE_HOLD_RECEIVING   = 15;
		/**
		 * DISCONNECTING (16) and DISCONNECTED (17) lie between the hold states (12–15) and the
		 * monitor states (18–21).
		 */
		public static final int DISCONNECTING            = 16;
		public static final int DISCONNECTED             = 17;
		public static final int MONITOR_REQUESTING       = 18;
		public static final int MONITORING               = 19;
		public static final int MONITOR_REQUESTED        = 20;
		public static final int MONITORED                = 21;
		public static final int VIEW_REC_DT_REQUESTING   = 22;
		public static final int VIEWING_REC_DT           = 23;
		public static final int VIEW_REC_DT_REQUESTED    = 24;
		public static final int VIEWED_REC_DT            = 25;
		public static final int VOICE_REC_REQUESTING     = 26;
		public static final int VOICE_RECORDING          = 27;
	};
    
	//	アプリ使用状態定義
	public static final class AiaccLibAppUseStatus {
		/**
		 * Here 0 means in use and 1 means not in use, the reverse of the usual boolean-as-int
		 * mapping and of AiaccLibOutModeStatusCode, where 0 is OFF.
		 */
		public static final int USE                      = 0;    // 0:使用
		public static final int UNUSE                    = 1;    // 1:未使用
	};
    
	//	カメラ接続状態定義
	public static final class AiaccLibCameraConnect {
		public static final int NOT_CONNECT              = 0;    // 0:不接続
		public static final int CONNECT                  = 1;    // 1:接続
		/**
		 * "Unknown" is 9 rather than the next free number, so a range check over 0..1 leaves it
		 * out and it has to be tested on its own.
		 */
		public static final int UNKNOWN_CONNECT          = 9;    // 9:該当なし
    };
    
	//	鍵種別定義
	public static final class AiaccLibKeyTypeCode {
		/**
		 * Key types run 0 to 3, with 9 as the separate "not applicable" value, using the same 9
		 * convention as the camera connection codes.
		 */
		public static final int REGULAR_KEY              = 0;    // 0:無施錠(レバー)
		public static final int ELECTRIC_LOCKABLE        = 1;    // 1:電気錠(施錠可)
		public static final int ELECTRIC_UNLOCKABLE      = 2;    // 2:電気錠(施錠不可)
		public static final int SWITCH_STRIKE            = 3;    // 3:スイッチストライク
		public static final int UNKNOWN_KEY              = 9;    // 9:該当なし
	};
    
	//	施解錠成否定義
	public static final class AiaccLibProprietyCode {
		/**
		 * As with most status groups here, 0 is the positive case, so a zero-initialised field
		 * reads as "possible".
		 */
		public static final int POSSIBLE                 = 0;    // 0:施解錠可能
		public static final int IMPOSSIBLE               = 1;    // 1:施解錠不可
	};
    
	//	アラーム状態定義
	public static final class AiaccLibAlarmStatusCode {
		/**
		 * 0 means an alarm is currently detected, so a field that was never set reads as an active
		 * detection rather than as "none".
		 */
		public static final int REPORT                   = 0;    // 0:検出中
		public static final int NO_REPORT                = 1;    // 1:未検出
		public static final int UNSUPPORT_ALARM          = 2;    // 2:未対応アラーム
	};
    
	//	施錠状態定義
	public static final class AiaccLibLockStatus {
		/**
		 * LOCKED is 0 and UNLOCKED is 1, with 2 for devices that do not support lock status.
		 */
		public static final int LOCKED                   = 0;    // 0:施錠
		public static final int UNLOCKED                 = 1;    // 1:未施錠
		public static final int UNSUPPORT                = 2;    // 2:未対応
	};
	
	//	解錠理由定義
	public static final class AiaccLibUnlockReasonCode {
		/**
		 * Only the normal reason (0) is defined, so any other value received has no constant to
		 * match.
		 */
		public static final int REASON_OK = 0;    			    // 0:正常     
	};
    
	//	アラーム発報状態定義
	public static final class AiaccLibAlarmSNDStatusCode {
		/**
		 * 0 is the sounding state and 1 the stopped state.
		 */
		public static final int SOUNDING                 = 0;    // 0:発報状態
		public static final int NO_SOUNDING              = 1;    // 1:停報状態
	};
    
	//	未読状態定義
	public static final class AiaccLibReadStatusCode {
		/**
		 * UNREAD is 0, so a record whose field was never set counts as unread.
		 */
		public static final int UNREAD                   = 0;    // 0:未読
		public static final int READ                     = 1;    // 1:既読
	};
    
	//	更新依頼状態定義
	public static final class AiaccLibCPStatusCode {
		/**
		 * The update-request states run 0 to 3 without gaps.
		 */
		public static final int CP_LOCKED                = 0;    // 0:ロック中（要求無し）
		public static final int CP_DELAY                 = 1;    // 1:更新要求有り
		public static final int CP_UNLOCKED              = 2;    // 2:更新中
		public static final int CP_DISABLED              = 3;    // 3:無効
	} ;
    
	//	更新依頼結果定義
	public static final class AiaccLibSetCPResultCode {
		/**
		 * These numbers are not shared with AiaccLibCPStatusCode: "update already requested" is 2
		 * here but CP_DELAY (1) there, and "updating" is 3 here but CP_UNLOCKED (2) there. The two
		 * groups therefore cannot be converted by copying the number.
		 */
		public static final int CP_SET_OK                = 0;    // 0:OK
		public static final int CP_SET_NG                = 1;    // 1:NG
		public static final int CP_SET_ALREADY           = 2;    // 2:更新要求済み
		public static final int CP_SET_DURING            = 3;    // 3:更新中
	} ;
    
	//	アラーム停報要求結果定義
	public static final class AiaccLibAlarmStopResultCode {
		/**
		 * ALARM_STOP_ALREADY (2) separates "already stopped" from a failed stop (1).
		 */
		public static final int ALARM_STOP_OK           = 0;    // 0:OK
		public static final int ALARM_STOP_NG           = 1;    // 1:NG
		public static final int ALARM_STOP_ALREADY      = 2;    // 2:停報済
	} ;
    
	//	デバイス認証状態コード定義
	public static final class AiaccLibDeviceInfoStsCode {
		/**
		 * Same 0/1/2 layout as AiaccLibPasswordInfo: 0 success, 1 failure on the client side, 2
		 * failure on the server side.
		 */
		public static final int AUTH_OK                  = 0;    // 0:OK
		public static final int AUTH_C_NG                = 1;    // 1:認証失敗（クライアント）
		public static final int AUTH_S_NG                = 2;    // 2:認証失敗（サーバ）
    }
    
	//	パスワード付与成否定義
	public static final class AiaccLibPasswordInfo {
		/**
		 * Matches the 0/1/2 layout of AiaccLibDeviceInfoStsCode.
		 */
		public static final int ISSUE_OK                 = 0;   // 0:OK
		public static final int ISSUE_C_NG               = 1;   // 1:NG（クライアント）
		public static final int ISSUE_S_NG               = 2;   // 2:NG（サーバ）
	};

	//	予定通知パラメータ定義
	public static final class AiaccLibSchedNotifyPrm {
		/**
		 * 0 turns schedule notification off and 1 turns it on.
		 */
		public static final int SCD_NFY_OFF              = 0;   // 0:OFF（予定通知無し）
		public static final int SCD_NFY_ON               = 1;   // 1:ON（予定通知有り）
	};
    
	//	予定繰り返し定義
	public static final class AiaccLibSchedRptCycleCode {
		/**
		 * Repeat cycles run 0 (no repeat) to 4 (yearly) without gaps.
		 */
		public static final int SCD_NONE                 = 0;    // 0:繰り返しなし
		public static final int SCD_EVERY_DAY            = 1;    // 1:毎日繰り返し
		public static final int SCD_EVERY_WEEK           = 2;    // 2:毎週繰り返し
		public static final int SCD_EVERY_MONTH          = 3;    // 3:毎月繰り返し
		public static final int SCD_EVERY_YEAR           = 4;    // 4:毎年繰り返し
	};
    
	//	在宅状況定義
	public static final class AiaccLibPresenceCode {
		/**
		 * 0 means away and 1 means at home.
		 */
		public static final int PRS_NONE                 = 0;    // 0:外出中
		public static final int PRS_ALL                  = 1;    // 1:在宅中
	};
    
	//	ＡＷＳ応答ステータス定義
	public static final class AiaccLibAWSStatusCode {
		/**
		 * Codes below 600 follow HTTP status numbers returned by the server side, while 600 and
		 * above are produced by the library itself. Testing value >= 600 therefore tells whether a
		 * failure arose before any server answer was interpreted.
		 */
		public static final int AWS_OK                     = 200;      // OK
		/* "HTTP"に準拠 */
		public static final int AWS_BAD_REQ                = 400;      // 不正リクエスト
		public static final int AWS_PAYMENT_REQUIRED       = 402;      // 空き容量なし
		public static final int AWS_FORBIDDEN              = 403;      // 認証失敗
		public static final int AWS_NOT_FOUND              = 404;      // 指定されたリソースなし
		public static final int AWS_NOT_ACCEPTABLE         = 406;      // 対応していない形式を要求
		public static final int AWS_CONFLICT               = 409;      // 同一URLのファイルは削除できない
		public static final int AWS_GONE                   = 410;      // ファイルが存在しない
		/**
		 * 451 is the only code in this group tied to the GDPR mode; the same number appears as
		 * REP_GDPR_NO_SET in AiaccLibReplyCode.
		 */
		public static final int AWS_GDPR_NO_SET            = 451;      // gdprモード OFF（URLを1日以内に３回以上リクエストした）
		public static final int AWS_SERVER_ERROR           = 500;      // サーバ側処理エラー
		public static final int AWS_STORE_ERROR            = 520;      // ストア内エラー。URL不正。
		/* ライブラリ固有エラー(専用) */
		public static final int AWS_CLIENT_ERROR           = 600;      // その他エラー
		public static final int AWS_SYSTEM_ERR             = 601;      // システムエラー
		/* ライブラリ固有エラー(AWS統一) */
		public static final int AWS_LIB_BUILD_ERR          = 602;      // ライブラリのリソース確保失敗
		public static final int AWS_ROOTCA_READ_ERR        = 603;      // ROOTCA読み込みエラー
		public static final int AWS_PARAM_ERR              = 604;      // パラメータエラー
		public static final int AWS_NETWORK_ERR            = 605;      // ネットワーク通信の確立に失敗
		public static final int AWS_ACCESS_DENIED          = 606;      // 認証エラー
		public static final int AWS_TLS_HANDSHAKE_ERR      = 608;      // SSLハンドシェイクに失敗
		public static final int AWS_FILE_ACCESS_ERR        = 609;      // ファイルアクセス権限なし
		public static final int AWS_CLIENT_TIMEOUT         = 607;      // クライアント側タイムアウト
		public static final int AWS_CLIENT_BAD_ARGS        = 610;      // 引数異常
		public static final int AWS_REDIR_ERR              = 611;      // リダイレクション失敗
		public static final int AWS_CLIENT_INTERNAL_ERR    = 612;      // 内部エラー
		public static final int AWS_CLIENT_SERVER_ERR      = 613;      // サーバ内部エラー
		public static final int AWS_CLIENT_CERT_ERR        = 614;      // 証明書エラー
		public static final int AWS_SSL_CIPHER_ERR         = 615;      // SSL暗号設定エラー
		public static final int AWS_SSL_CACERT_ERR         = 616;      // CA値証明書エラー
		public static final int AWS_SSL_CRL_ERR            = 617;      // CRLエラー
		public static final int AWS_INTERNAL_STATE_ERR     = 618;      // ライブラリ内部状態異常
		public static final int AWS_SSL_PARAM_ERR          = 619;      // SSLパラメータ不正
		public static final int AWS_HTTP_PROTOCOL_ERR      = 620;      // HTTPプロトコル異常
		public static final int AWS_FTP_PROTOCOL_ERR       = 621;      // FTPプロトコル異常
		public static final int AWS_TFTP_PROTOCOL_ERR      = 622;      // TFTPプロトコル異常
		public static final int AWS_LDAP_PROTOCOL_ERR      = 623;      // LDAPプロトコル異常
		public static final int AWS_RTSP_PROTOCOL_ERR      = 624;      // RTSPプロトコル異常
		public static final int AWS_SSH_PROTOCOL_ERR       = 625;      // SSHプロトコル異常
		public static final int AWS_TELNET_PROTOCOL_ERR    = 626;      // TELNETプロトコル異常

	} ;

	// システム定義
	// システム種別コード定義
	public static final class AiaccLibSystemTypeCode {
		/* ＡＷＳに準拠 */
		public static final int SYSTEM_ADVANCE             = 1;   // ＡＤＶＡＮＣ
		/**
		 * System types start at 1, so a 0 system type is not defined.
		 */
		public static final int SYSTEM_ZEH                 = 2;   // ＺＥ
		public static final int SYSTEM_GIP                 = 3;   // ＧＩＰ
		public static final int SYSTEM_JO                  = 4;   // ＪＯ
	};
    
	//	権利情報定義 
	public static final class AiaccLibDataKindCode {
		/**
		 * DATA_ALL (0) stands for every right at once, while 1 to 4 each name a single kind.
		 */
		public static final int DATA_ALL                   = 0;   // 全権利
		public static final int DATA_RECORDING             = 1;   // 録画
		public static final int DATA_VMESSAGE              = 2;   // ボイスメッセ
		public static final int DATA_BROADCAST             = 3;   // 一斉同報
		public static final int DATA_RESP_VMESSAGE         = 4;   // 応答メッセージ
	};
    
	//	ボイスメッセ削除区分定義
	public static final class AiaccLibVoiceMsgDelTypeCode {
		/**
		 * 0 is the normal deletion and 1 the forced one.
		 */
		public static final int VMSG_DEL_NORMAL            = 0;  // 通常削除(応答無し削除など)
		public static final int VMSG_DEL_FORCED            = 1;  // 強制削除
	};
    
	//	ボイスメッセ処理種別定義
	public static final class AiaccLibVoiceMsgTypeCode {
		/**
		 * Voice message types run 0 to 8 without gaps.
		 */
		public static final int VMSG_FAMILY                = 0;  // ファミリー
		public static final int VMSG_SENIOR                = 1;  // シニア
		public static final int VMSG_MY_LIST               = 2;  // ＭｙＬｉｓｔ
		public static final int VMSG_FIRST_REP             = 3;  // １ｓｔＲｅｐ
		public static final int VMSG_REC_FIRST_REP         = 4;  // 緊急録画１ｓｔＲｅｐ
		public static final int VMSG_REFUSAL              = 5;  // 不在応答拒否
		public static final int VMSG_REC_REFUSAL          = 6;  // 緊急録画応答拒否
		public static final int VMSG_REC_NOT_REP          = 7;   // 緊急録画応答無し（ＭＣＪＰ専用）
		public static final int VMSG_REC_OUT_MODE          = 8;   // 外出モード録画（ＭＣＪＰ専用）
	};
    
	//	アプリ使用端末種別定義
	public static final class AiaccLibAplTermTypeCode {
		/**
		 * 0 is iOS and 1 is Android; the payload keys PRI, TMKIND and TMID are the ones marked as
		 * iOS only.
		 */
		public static final int IOS_TERM              = 0;   // iOS標準種別
		public static final int ANDROID_TERM          = 1;   // Android標準種別
	};
    
	//	ボイスメッセージ処理結果定義
	public static final class AiaccLibVoiceMsgResultCode {
		/**
		 * Result codes run 0 to 5; only 0 is success.
		 */
		public static final int VMSG_OK               = 0;   // 正常（ＭＣＪＰ専用）
		public static final int VMSG_TALKING          = 1;   // 現在通話中
		public static final int VMSG_WARNING          = 2;   // 異常発生
		public static final int VMSG_NONE             = 3;   // マイメッセージ無し
		public static final int VMSG_DEVICE_ERROR     = 4;   // デバイス異常
		public static final int VMSG_SCD_IN_USE       = 5;   // スケジュール使用中
	};
    
	//	ボイスメッセ名前設定結果定義
	public static final class AiaccLibSetVoiceMsgNmResultCode {
		/**
		 * Name-setting results run 0 to 3, with 0 as success and 2 for a duplicate name.
		 */
		public static final int VMSG_NM_OK            = 0;    // 正常
		public static final int VMSG_NM_DISABLED_STS  = 1;    // 無効状態
		public static final int VMSG_NM_OVERLAPPING   = 2;    // 重複
		public static final int VMSG_NM_DURING_REG    = 3;    // 登録中
	};

	//	アラーム鳴動要否定義
	public static final class AiaccLibAlarmSoundNecessityCode {
		/**
		 * 0 means the alarm must sound, so an unset field defaults to sounding.
		 */
		public static final int NECESSARY             = 0;   // 0:必要
		public static final int UNNECESSARY           = 1;   // 1:不要
	};

	//	親機返信有無定義
	public static final class AiaccLibReplyCode {
		/**
		 * These are response-status numbers, not small enums, and they are listed out of numeric
		 * order, so switch on the constants rather than on a 0-based index.
		 */
		public static final int REP_OK                = 200;   // 正常（応答有り）
		/**
		 * 603 here means rejection, while in AiaccLibAWSStatusCode the same 603 is a root CA read
		 * error, so the group must be known before the number is read.
		 */
		public static final int REP_REJECTION         = 603;   // 拒否
		public static final int REP_BUSY              = 486;   // 通話中（着信側）
		public static final int REP_UNAVAILABLE       = 480;   // 通話中（発信側）
		/**
		 * REP_NOT_FOUND (404), REP_GONE (410) and REP_GDPR_NO_SET (451) reuse the same numbers as
		 * AWS_NOT_FOUND, AWS_GONE and AWS_GDPR_NO_SET.
		 */
		public static final int REP_NOT_FOUND         = 404;   // 応答なし
		public static final int REP_NOT_ACCEPT_HERE   = 488;   // ２重発信
		public static final int REP_NOT_EXIST         = 481;   // 録画到達無し（存在しないコールセッション）
		public static final int REP_GONE         	  = 410;   // GDPRモードNOのとき
		public static final int REP_GDPR_NO_SET  	  = 451;   // GDPR OFF
	};

	//	メッセージID定義
	// 共通
	public static final class AiaccLibMsgID {
		/**
		 * No two IDs in this class share a value, so all of them can be case labels of one switch,
		 * and a new ID must avoid the numbers already taken. Request/reply pairs differ by 1000,
		 * e.g. DISCNCT_REQ 23003 → DISCNCT_REP 24003 and ADD_RCV_USER_REQ 30011 → ADD_RCV_USER_REP
		 * 31011.
		 */
		public static final int UNKNOWN_ERROR_REP                  = 60001;  // 不明エラー
		// コネクション状態収集用
		public static final int SV_CNCT_EVT_DTCT                   = 50001; // クライアントコネクション検知
		public static final int SV_DISCNCT_EVT_DTCT                = 50011; // クライアントコネクション未検知
		// 接続時電話番号通知
		public static final int STA_RELAY_REQ             = 30001; // クライアント→アドミン 電話番号引継(管理者親機)
		public static final int STA_RELAY_REP             = 31001; // アドミン→クライアント 確認(管理者親機)
		public static final int UPDATE_RELAY_INF_REQ      = 30002; // クライアント→アドミン 電話番号引継(子機)
		public static final int UPDATE_RELAY_INF_REP      = 31002; // アドミン→クライアント 確認(子機)
		// ユーザー管理
		public static final int ADD_RCV_USER_REQ          = 30011; // クライアント→アドミン 受信ユーザー追加要求
		public static final int ADD_RCV_USER_REP          = 31011; // アドミン→クライアント 受信ユーザー追加応答
		public static final int UPDATE_RCV_USER_REQ       = 30012; // クライアント→アドミン 受信ユーザー更新要求
		public static final int UPDATE_RCV_USER_REP       = 31012; // アドミン→クライアント 受信ユーザー更新応答
		public static final int ADD_SND_USER_REQ          = 30021; // クライアント→アドミン 送信ユーザー追加要求
		public static final int ADD_SND_USER_REP          = 31021; // アドミン→クライアント 送信ユーザー追加応答
		public static final int LEAVE_USER_REQ            = 30031; // クライアント→アドミン ユーザー離脱要求
		public static final int LEAVE_USER_REP            = 31031; // アドミン→クライアント ユーザー離脱応答
		
		// 通話関連
		public static final int CALL_REQ                  = 23001; // クライアント→親機 発信要求(管理者親機)
		public static final int CALL_RCV_NFY              = 24000; // 親機→クライアント 発信応答(管理者親機)
		public static final int READY_NFY				  = 24001; // 通話準備完了
		public static final int REPLY                     = 24002; // 応答
		public static final int DISCNCT_REQ               = 23003; // クライアント→親機 切断要求
		public static final int DISCNCT_REP               = 24003; // 親機→クライアント 切断応答
		public static final int CALL_CANCEL_REQ           = 23004; // クライアント→親機 セッションキャンセル(発信取消要求)
		public static final int CALL_CANCEL_REP           = 24004; // 親機→クライアント セッションキャンセル応答(発信取消応答)
		public static final int HOLD_REQ                  = 23005; // クライアント→ＩＰＹ　セッション保留（不使用）
		public static final int HOLD_REP                  = 24005; // ＩＰＹ→クライアント　セッション保留応答（不使用）
		public static final int RLS_HOLD_REQ              = 23006; // クライアント→ＩＰＹ　セッション保留解除（不使用）
		public static final int RLS_HOLD_REP              = 24006; // ＩＰＹ→クライアント　セッション保留解除応答（不使用）
		public static final int RECALL_REQ                = 23007; // クライアント→ＩＰＹ　再開通知（不使用）
		public static final int RECALL_REP                = 24007; // ＩＰＹ→クライアント　再開通知応答（不使用）
		public static final int MNT_REQ                   = 23021; // クライアント→親機　メンテナンス通知（不使用）
		public static final int MNT_REP                   = 24021; // 親機→クライアント　メンテナンス通知応答（不使用）
		public static final int CNCT_CHG_REQ              = 23022; // クライアント→親機　接続先変更（不使用）
		public static final int CNCT_CHG_REP              = 24022; // 親機→クライアント　接続先変更応答（不使用）
		/**
		 * 25001 lies in the 25xxx band together with STA_TRNSF_NFY (25011), outside the
		 * 23xxx/24xxx request/reply pairs.
		 */
		public static final int REP_RCV_NFY               = 25001; // 応答受信通知
		// 録画関連
		public static final int VIEW_REC_DT_REQ           = 23041; // クライアント→親機 録画閲覧要求
		public static final int VIEW_REC_DT_REP           = 24041; // 親機→クライアント 録画閲覧応答
		// ボイスメッセージ関連
		public static final int REPLAY_VCMSG_REQ          = 26084; // クライアント→親機 ボイスメッセージ再生要求
		public static final int REPLAY_VCMSG_REP          = 27084; // 親機→クライアント ボイスメッセージ再生応答
		public static final int CANCEL_VCMSG_ADD_REQ      = 26083; // クライアント→親機 ボイスメッセージ登録キャンセル要求
		public static final int CANCEL_VCMSG_ADD_REP      = 27083; // 親機→クライアント ボイスメッセージ登録キャンセル応答
		public static final int REG_VCMSG_REQ             = 26085; // クライアント→親機 ボイスメッセージ登録要求
		public static final int REG_VCMSG_REP             = 27085; // 親機→クライアント ボイスメッセージ登録応答
		public static final int DEL_VCMSG_REQ             = 26086; // クライアント→親機 ボイスメッセージ削除要求
		public static final int DEL_VCMSG_REP             = 27086; // 親機→クライアント ボイスメッセージ削除応答
		/**
		 * End notifications use the 29xxx band: 29001 for voice message playback and END_REC_NFY
		 * 29002 for recording.
		 */
		public static final int END_VCMSG_REPLAY_NFY      = 29001; // 親機→クライアント ボイスメッセージ終了通知
		// 着信時応答応答用電話番号通知
		public static final int STA_SWITCH_RCV_REQ        = 23063; // クライアント→親機　クライアント使用開始通知（未使用）
		public static final int STA_SWITCH_RCV_REP        = 24063; // 親機→クライアント クライアント使用開始応答（未使用）
		// バックグラウンドからの着信時応答用電話番号通知
		public static final int STA_RCV_REQ               = 30042; // クライアント→アドミン クライアント使用開始通知
		public static final int STA_RCV_REP               = 31042; // アドミン→クライアント クライアント使用開始応答
		public static final int STOP_RCV_REQ              = 30041; // クライアント→アドミン クライアント停止通知
		public static final int STOP_RCV_REP              = 31041; // アドミン→クライアント クライアント停止応答
		// 管理者親機使用開始通知用
		public static final int SWITCH_RCV_REQ            = 30043; // クライアント→アドミン クライアント使用開始通知（未使用）
		public static final int SWITCH_RCV_REP            = 31043; // アドミン→クライアント クライアント使用開始応答（未使用）
		
		//	アプリ状態通知
		public static final int BTTRY_OUT_NFY             = 20031; // バッテリー切れ通知
		public static final int OVERCURRENT_NFY           = 20032; // 過電流通知
		
		// アラーム関連
		public static final int GET_ALM_LIST_REQ          = 26051; // クライアント→親機 アラーム履歴参照要求
		public static final int GET_ALM_LIST_REP          = 27051; // 親機→クライアント アラーム履歴参照応答
		public static final int STOP_ALM_REQ              = 26041; // クライアント→親機 アラーム停報要求(アラーム停止要求)
		public static final int STOP_ALM_REP              = 27041; // 親機→クライアント アラーム停報応答
		public static final int ALM_STOP_NFY              = 22001; // アラーム停止
		/**
		 * The values from 20033 to 20040 are declared out of numeric order; each number between
		 * them is used once.
		 */
		public static final int DLVRY_BOX_NFY			  = 20034;	// アラーム宅配
	    public static final int RTN_HOME_NFY     		  = 20036; 	//	在宅切換
	    public static final int NEW_ARV_RCV     		  = 20033; 	//  不在時NEW到来
	    public static final int TXT_DT_NFY     		  	  = 20039; 	//	テキストデータ通知
	    public static final int EV_CHRG_NFY    		  	  = 20037; 	//	EV充電中通知
	    public static final int EV_CHRG_CMP_NFY    		  = 20038; 	//	EV充電完了通知
	    public static final int SCD_CONFIM_NFY	        = 20040;  //  予定通知確認通知（MCjp専用）
	    public static final int MNG_RM_MSG_NFY 		    = 20035;  //  在宅掲示板
	    public static final int SET_LOCK_REQ              = 26032; // クライアント→親機　施解錠要求
		public static final int SET_LOCK_REP              = 27032; // 親機→クライアント 施解錠要求応答
		public static final int GET_LOCK_STS_REQ                = 26031; // クライアント→親機　施解錠状態参照要求
		public static final int GET_LOCK_STS_REP                = 27031; // 親機→クライアント　施解錠状態参照要求応答
		/**
		 * Lock operations use 26021/27021 (unlock) and 26031–26032/27031–27032 (lock status and
		 * lock set), each pair keeping the +1000 offset.
		 */
		public static final int SET_UNLOCK_REQ                = 26021; // クライアント→親機   カギを開ける
		public static final int SET_UNLOCK_REP                = 27021; // 親機→クライアント   カギを開ける応答
		public static final int SET_CP_REQ                = 26012; // クライアント→親機  一斉同報指示要求
		public static final int SET_CP_REP                = 27012; // 親機→クライアント   一斉同報指示応答
		public static final int GET_CP_STS_REQ                = 26011; // クライアント→親機  一斉同報状態参照要求
		public static final int GET_CP_STS_REP                = 27011; // 親機→クライアント   一斉同報状態参照要求応答
		public static final int ADD_END_PNT_REQ                = 26111; // クライアント→親機  RELAY情報追加・更新・削除要求
		public static final int ADD_END_PNT_REP                = 27111; // 親機→クライアント   RELAY情報追加・更新・削除要求応答
		/**
		 * 28001 is alone in the 28xxx band.
		 */
		public static final int ALM_RCVR_NFY                   = 28001; // アラーム回復通知
		
		// アラーム発生通知
		public static final int ALM_FS_OPE_NFY          = 20001; // 操作不正テスト----
		public static final int ALM_FO_NFY              = 20002; // 火災・外音響----
		public static final int ALM_NF_NFY              = 20003; // 不審者----
		public static final int ALM_FF_NFY              = 20004; // 火災・内音響----
		public static final int ALM_GL_NFY              = 20005; // ガス漏れ
		public static final int ALM_VENT_NFY            = 20006; // 換気出し忘れ
		public static final int ALM_GF_NFY              = 20007; // ガス消し忘れ
		public static final int ALM_LW_NFY              = 20008; // 浴槽水量下限----
		public static final int ALM_CP_NFY              = 20009; // 増締め要求
		public static final int ALM_EMG_NFY             = 20010; // 緊急押釦----
		public static final int ALM_LC_NFY              = 20011; // 施錠忘れ----
		public static final int ALM_TC_NFY              = 20012; // 通気出し忘れ
		public static final int ALM_BC_NFY              = 20013; // ブレーカー入り忘れ
		public static final int ALM_RC_NFY              = 20014; // 鍵入れ忘れ----
		public static final int ALM_GC_NFY              = 20015; // ガス栓閉め忘れ----
		public static final int ALM_WC_NFY              = 20016; // 水道栓閉め忘れ----
		public static final int ALM_EC_NFY              = 20017; // 照明消し忘れ----
		public static final int ALM_FA_NFY              = 20018;  // FASアラーム
		
		/** 応答関連**/
		public static final int ALM_FS_OPE_NFY_REP = 21001;    // 操作不正テスト
		public static final int ALM_FO_NFY_REP     = 21002;    // 火災・外音響
		public static final int ALM_NF_NFY_REP     = 21003;    // 不審者
		public static final int ALM_FF_NFY_REP     = 21004;    // 火災・内音響
		public static final int ALM_GL_NFY_REP     = 21005;    // ガス漏れ
		public static final int ALM_VENT_NFY_REP   = 21006;    // 換気出し忘れ
		public static final int ALM_GF_NFY_REP     = 21007;    // ガス消し忘れ
		public static final int ALM_LW_NFY_REP     = 21008;    // 浴槽水量下限
		public static final int ALM_CP_NFY_REP     = 21009;    // 増締め要求
		public static final int ALM_EMG_NFY_REP    = 21010;    // 緊急押釦
		public static final int ALM_LC_NFY_REP     = 21011;    // 施錠忘れ
		public static final int ALM_TC_NFY_REP     = 21012;    // 通気出し忘れ
		public static final int ALM_BC_NFY_REP     = 21013;    // ブレーカー入り忘れ
		public static final int ALM_RC_NFY_REP     = 21014;    // 鍵入れ忘れ
		public static final int ALM_GC_NFY_REP     = 21015;    // ガス栓閉め忘れ
		public static final int ALM_WC_NFY_REP     = 21016;    // 水道栓閉め忘れ
		public static final int ALM_EC_NFY_REP     = 21017;    // 照明消し忘れ
		public static final int ALM_FA_NFY_REP     = 21018;    // FASアラーム
		
		/** 録画関連*/
		public static final int REC_REQ           	 = 23071;  //	録画指示要求
		public static final int REC_REP 			 = 24071;  //	録画指示要求応答
		public static final int END_REC_NFY 		 = 29002;  //	録画終了通知
		
		// ボイスメッセージ関連
		public static final int STA_REC_REQ              = 26062; // クライアント→親機 着信応答設定要求
		public static final int STA_REC_REP              = 27062; // 親機→クライアント	着信応答設定応答
		
		// ボイスメッセージ関連
		public static final int JDG_VCMSG_ADD_REQ        = 26081; // クライアント→親機 不在時ボイスメッセージ登録要求
		public static final int JDG_VCMSG_ADD_REP        = 27081; // 親機→クライアント	不在時ボイスメッセージ登録応答
		
		// 着信拒否設定要求関連
		public static final int SET_VCMSG_NM_REQ        = 26082; // クライアント→親機 着信拒否設定要求
		public static final int SET_VCMSG_NM_REP        = 27082; // 親機→クライアント	着信拒否設定応答
		
		// ボイスメッセージ関連
		public static final int GET_VCMSG_LIST_REQ        = 26087; // クライアント→親機	ボイスメッセージリスト要求
		public static final int GET_VCMSG_LIST_REP        = 27087; // 親機→クライアント	ボイスメッセージリスト応答
		
		// 応答メッセージ関連
		public static final int REPLAY_RPMSG_REQ          = 23051; // クライアント→親機 応答メッセージ再生要求
		public static final int REPLAY_RPMSG_REP          = 24051; // 親機→クライアント 応答メッセージ再生応答
		public static final int CANCEL_RPMSG_REQ          = 23052; // クライアント→親機 応答メッセージ再生キャンセル要求
		public static final int CANCEL_RPMSG_REP          = 24052; // 親機→クライアント 応答メッセージ再生キャンセル応答
		
		//	コールセッション
		public static final int CALL_STA_REQ            = 23008; // クライアント→親機 呼制御シーケンス状態要求
		public static final int CALL_STA_REP            = 24008; // 親機→クライアント 呼制御シーケンス状態受諾
		public static final int CALL_TRNSF_REQ            = 23061; // クライアント→親機 折返し転送要求
		public static final int CALL_TRNSF_REP            = 24061; // 親機→クライアント 折返し転送応答
		public static final int SWITCH_TRNSF_REQ            = 23062; // クライアント→親機 切替転送要求（転送元は管理者親機）
		public static final int SWITCH_TRNSF_REP            = 24062; // 親機→クライアント 切替転送応答（転送元は管理者親機）
		public static final int STA_TRNSF_NFY            = 25011; // 親機→クライアント 通知
		
        // ＭＣＪＰ予定
		public static final int SET_SCD_NFY_REQ          = 26072; // クライアント→親機  予定登録/変更要求
		public static final int SET_SCD_NFY_REP          = 27072; // 親機→クライアント 予定登録/変更要求応答
		public static final int GET_SCD_LIST_REQ         = 26071; // クライアント→親機	予定一覧取得要求
		public static final int GET_SCD_LIST_REP         = 27071; // 親機→クライアント	予定一覧取得要求応答
		public static final int UPDATE_SCD_REQ           = 26073; // クライアント→親機	予定更新要求
		public static final int UPDATE_SCD_REP           = 27073; // 親機→クライアント	予定更新応答
		public static final int DEL_SCD_REQ              = 26074; // クライアント→親機	予定削除要求
		public static final int DEL_SCD_REP              = 27074; // 親機→クライアント	予定削除応答
		public static final int GET_SCD_HST_LIST_REQ     = 26075; // クライアント→親機	予定履歴取得要求
		public static final int GET_SCD_HST_LIST_REP     = 27075; // 親機→クライアント	予定履歴取得要求応答
		
		//	録画関連
		public static final int GET_REC_LIST_REQ               = 26061;  // クライアント→親機	録画閲覧対象録画一覧要求
		public static final int GET_REC_LIST_REP               = 27061;  // 親機→クライアント	録画閲覧対象録画一要求応答
		public static final int GET_REC_LIST_PART_REQ          = 26063;  // クライアント→親機	録画一覧取得要求
		public static final int GET_REC_LIST_PART_REP          = 27063;  // 親機→クライアント	録画一覧取得要求応答
		
		// 外出モード関連
		public static final int SET_OUT_MODE_REQ         = 26092; // クライアント→親機 外出モード設定要求
		public static final int SET_OUT_MODE_REP         = 27092; // 親機→クライアント	外出モード設定応答
		public static final int GET_OUT_MODE_STS_REQ    = 26091; // クライアント→親機 外出モード状態参照要求
		public static final int GET_OUT_MODE_STS_REP    = 27091; // 親機→クライアント	外出モード状態参照応答
		// 子機カメラ操作要求
		public static final int OPE_CAMERA_REQ            = 26101; // クライアント→親機 カメラ操作要求
		public static final int OPE_CAMERA_REP            = 27101; // 親機→クライアント　カメラ操作応答
    	// 外部接点操作要求
		public static final int OUT_OPTION_REQ            = 26121; // クライアント→親機 外部接点操作要求
    	public static final int OUT_OPTION_REP            = 27121; // 親機→クライアント　外部接点操作応答
		
		
	}

	// MQTT系定義
	public static final class AiaccLibFecPayloadType {
		/**
		 * The FEC payload type is a single value, 100.
		 */
		public static final int FEC_PAYLOAD                = 100;   // FEC_PAYLOAD
	};
	/**
	 * Holds one disconnect reason, 16, which is the only value that has a name here.
	 */
	public static final class AiaccLibDisconnectReason {
		public static final int NOMAL_CALL_CLEARING           = 16;   
	};
	
	// 録画閲覧応答用処理種別
	public static final class AiaccLibProcFlg {
		/**
		 * NO_UPDATE (0) tells the receiver to leave its stored entry unchanged, while 1 to 3 add,
		 * update or delete it.
		 */
		public static final int NO_UPDATE           = 0;   // 更新不要
		public static final int ADD_DT              = 1;   // 情報追加
		public static final int UPDATE_DT           = 2;   // 情報更新
		public static final int DELETE_DT           = 3;   // 情報削除
	};
	
	/**
	 * These codec codes (0 to 2) are declared out of numeric order and are not the payload numbers
	 * used on the wire; AiaccLibVideoPayloadType holds those.
	 */
	public static final class AiaccLibVideoCodecTypeCode {
		public static final int H264             = 1;
		public static final int VIDEO_NONE       = 0;
		public static final int MJPEG            = 2;
	}
	/**
	 * The voice codec codes are U-law 1, A-law 2 and G722 3, with 0 meaning none.
	 * AiaccLibVoicePayloadType numbers the same codecs differently.
	 */
	public static final class AiaccLibVoiceCodecTypeCode {
		public static final int G711_A_LAW       = 2;
		public static final int VOICE_NONE       = 0;
		public static final int G711_U_LAW       = 1;
		public static final int G722             = 3;
	}

	// VoicePlayloadType
	public static final class AiaccLibVoicePayloadType {
		/**
		 * -1 asks for automatic selection. The others are the static RTP payload numbers, so
		 * converting from AiaccLibVoiceCodecTypeCode maps U-law 1 → 0, A-law 2 → 8 and G722 3 → 9,
		 * not a copy of the number.
		 */
		public static final int  VOICE_PAYLOAD_AUTO		 = -1;
		public static final int  VOICE_PAYLOAD_G711_U_LAW = 0;
		public static final int  VOICE_PAYLOAD_G711_A_LAW = 8;
		public static final int  VOICE_PAYLOAD_G722       = 9;
	}
	// VideoPlayloadType
	public static final class AiaccLibVideoPayloadType {
		/**
		 * -1 asks for automatic selection; 96 and 107 lie in the dynamic RTP payload range, so
		 * converting from AiaccLibVideoCodecTypeCode maps MJPEG 2 → 96 and H264 1 → 107.
		 */
		public static final int  VIDEO_PAYLOAD_AUTO		 = -1;
		public static final int  VIDEO_PAYLOAD_MJPEG = 96;
		public static final int  VIDEO_PAYLOAD_H264  = 107;
	}

	//	直通切替要求 双方向送受信要求時の定義
	public static final class AiaccLibMediaDirection {
	};

	//	不在録画録画応答不要通知
	public static final class AiaccLibNoticeKCode {
		/**
		 * Only the first (1) and second (2) notice are defined; 0 has no meaning here.
		 */
		public static final int NOTICE_1ST      = 1;
		public static final int NOTICE_2ND      = 2;
	}
	
	// カメラ動作指示
	public static final class AiaccLibCameraOprTypeCode {
		/**
		 * Values 0 to 2 select image correction modes and 3 to 5 select camera movement modes
		 * (wide, zoom, reverse).
		 */
		public static final int VIEW_CORRECTION_OFF   = 0;    // 0:映像補正切／リフト（OFF）
		public static final int VIEW_CORRECTION_ON    = 1;    // 1:映像補正入ON
		public static final int VIEW_CORRECTION_REVERSE = 2; // 2:映像補正反転
		public static final int CMR_WIDE     = 3;    // 3:広域
		public static final int CMR_ZOOM     = 4;    // 4:ズーム
		public static final int CMR_REVERSE  = 5;    // 5:反転
	} ;
	// 外出モード定義
	public static final class AiaccLibOutModeStatusCode {
		/**
		 * 0 is OFF and 1 is ON, so an unset field reads as out mode off.
		 */
		public static final int OUT_MODE_OFF        = 0; // 0:外出モードOFF
		public static final int OUT_MODE_ON         = 1; // 1:外出モードON
	}
}
