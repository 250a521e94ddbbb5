/*
 * Drives the intercom session and routes each response to listener callbacks according to the
 * current phase. connect() runs three tasks in order on one worker thread: it opens a TLS session
 * over TCP to the channel's remote address and port, sends 01002, then reads lines until
 * handleMessage returns 0 or the stream ends. handleMessage accepts only the response ID expected
 * in the current phase. It sets the channel's initialized flag that the search tasks wait on, and
 * it stores the port and system type taken from the init response. In-home results are kept in
 * homeState under LOCK.
 */
package app.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.AppPrefs;

import app.settings.CloudReporter;

import com.wolfssl.WolfSSL;
import com.wolfssl.WolfSSLContext;
import com.wolfssl.WolfSSLException;
import com.wolfssl.WolfSSLSession;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.ixtevan.aiamedlibjni.AiaMedlibModule;
import jp.co.ixtevan.josmartphone.MyApplication;

public class IntercomClient implements SslChannel.Listener {
    /**
     * The monitor that updateInHome holds while it writes homeState.
     */
    public static final Object LOCK = new Object();

    /** シングルトンインスタンス。 */
    public static volatile IntercomClient sharedInstance;

    /** 通知IF。 */
    public NotifyListener listener;

    /** ネットワーク接続オブジェクト。 */
    public SslChannel connection = new SslChannel(this);

    /** 居宅内接続判断目的用変数。 */
    public HomeState homeState = HomeState.initRequest;

    public String otpPass;

    /** 接続シーケンスのフェーズ。 */
    public int phase;

    /**
     * Filled from the PORT field of a successful 11001 response, and read by connect() as the TCP
     * port.
     */
    public int port;

    public enum HomeState {
        initRequest,
        nowRequest,
        homeOut,
        homeIn
    }

    /**
     * 各種通知種別。
     */
    public enum NotifyType {
        NOTIFY_INHOME_NOT,
        NOTIFY_INHOME_SUCCESS,
        NOTIFY_INIT_NOT_INHOME,
        NOTIFY_INIT_ERROR,
        NOTIFY_INIT_SUCCESS,
        NOTIFY_PASSDISP_ERROR,
        NOTIFY_PASSDISP_SUCCESS,
        NOTIFY_PASS_AUTH_ERROR,
        NOTIFY_PASS_AUTH_SUCCESS,
        NOTIFY_CERT_PASS_AUTH,
        NOTIFY_TERMNAME_ERROR,
        NOTIFY_TERMNAME_SUCCESS,
        NOTIFY_SOCKET_DISCONNECT,
        NOTIFY_SOCKET_SEND_ERROR
    }

    public interface NotifyListener {
        void onNotify(NotifyType type, int resultCode, Object param);
    }

    /**
     * Does nothing when the client has no listener, so notices sent after reset() are dropped.
     */
    public static void notifyListener(IntercomClient client, NotifyType type, int resultCode, Object param) {
        if (client.listener != null) {
            client.listener.onNotify(type, resultCode, param);
        }
    }

    public IntercomClient() {

    }

    public static IntercomClient getInstance() {
        if (IntercomClient.sharedInstance == null) {
            IntercomClient.sharedInstance = new IntercomClient();
        }
        return IntercomClient.sharedInstance;
    }

    /**
     * Clearing the listener first means that messages still handled while the connection closes
     * reach no callback.
     */
    public void reset() {
        listener = null;
        connection.close();
    }


    public void connect() {
        phase = 2;

        // A single thread runs the three submitted tasks one after another, so the 01002 send
        // waits for the TLS setup and the read loop starts only after that send.
        ExecutorService pool = Executors.newSingleThreadExecutor();

        pool.submit(new Runnable() {
            @Override
            public void run() {
                SslChannel sock = connection;
                String host = sock.remoteAddress;
                int port = IntercomClient.this.port;

                try {
                    // デバッグ文字列を有効
                    WolfSSL.debuggingON();

                    WolfSSLContext ctx = new WolfSSLContext(WolfSSL.TLSv1_2_ClientMethod());
                    ctx.setVerify(WolfSSL.SSL_VERIFY_NONE, null);

                    sock.sslSession = new WolfSSLSession(ctx);
                    sock.tcpSocket = new Socket(host, port);
                    // ソケットをセッションに設定できた場合のみハンドシェイクを行う
                    if (sock.sslSession.setFd(sock.tcpSocket) == WolfSSL.SSL_SUCCESS) {
                        int ret = sock.sslSession.connect();
                        if (ret != WolfSSL.SSL_SUCCESS) {
                            int err = sock.sslSession.getError(ret);
                            String errString = WolfSSL.getErrorString(err);
                        }
                        sock.tcpSocket.getInetAddress().getHostAddress();
                        sock.tcpSocket.getPort();
                    }
                } catch (UnsatisfiedLinkError e) {
                    e.printStackTrace();
                } catch (WolfSSLException | IOException e) {
                    e.printStackTrace();
                    CloudReporter.reportException(e);
                }
            }
        });

        pool.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        ProtocolMessage msg = new ProtocolMessage("01002");
                        // A negative write result means the send failed. It is reported with code
                        // 99.
                        if (connection.write(msg.toJsonString()) < 0) {
                            IntercomClient.notifyListener(
                                IntercomClient.this, NotifyType.NOTIFY_SOCKET_SEND_ERROR, 99, null);
                        }
                    }
                }
        );
 
        pool.submit(new Runnable() {
            @Override
            public void run() {
                SslChannel sock = connection;
                boolean keepOn = true;
                try {
                    while (keepOn) {
                        try {
                            String response = sock.readLine(sock.sslSession);
                            // An empty line ends the loop, and so does the 0 result of a completed
                            // terminal-name exchange or any exception, which is reported first.
                            if (response.isEmpty()) {
                                break;
                            }
                            SslChannel.Listener lsr = sock.listener;
                            String rcvdTxt = response;
                            IntercomClient client = (IntercomClient) lsr;
                            boolean cont = (client.handleMessage(rcvdTxt) <= 0) ? false : true;

                            // 終了してよいか
                            if (!cont) {
                                break;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            CloudReporter.reportException(ex);
                            break;
                        }
                    }
                } finally {
                    // ソケット・スレッドを終了
                    sock.close();
                }
            }
        });
    }

    public final String getLocalAddress() {
        Map map = AiaMedlibModule.getInstance().getLlocalIpAddress();
        if(!map.containsKey("ipv4")) {
            map.put("ipv4","0.0.0.0");
        }
        if(!map.containsKey("ipv6")) {
            map.put("ipv6","::/0");
        }
        return (String) map.get("ipv4") + (String) map.get("ipv6");
    }

    public NetworkInfo.State getActiveWifiState(Context context) {
        ConnectivityManager manager;
        NetworkInfo info = null;
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = manager.getActiveNetworkInfo();
        // Returns null when there is no active network or when the active one is not Wi-Fi.
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) ? info.getState() : null;
    }

    /**
     * 居宅内/居宅外の判定結果を保持します。
     * @param type 判定結果
     */
    public final void updateInHome(NotifyType type) {
        synchronized (IntercomClient.LOCK) {
            // デフォルトは居宅外判定
            homeState = HomeState.homeOut;
            // Only NOTIFY_INHOME_SUCCESS gives homeIn. NOTIFY_INHOME_NOT or any other type leaves
            // homeOut.
            if (type == NotifyType.NOTIFY_INHOME_SUCCESS) {
                homeState = HomeState.homeIn;
            }
            String addr = getLocalAddress();
            long time = System.currentTimeMillis();
            String msg = "居室内判定結果取得時の情報 mInHome:" + homeState;
        }
    }

    public int handleMessage(final String msg) {
        try {
            ProtocolMessage pm = new ProtocolMessage();

            // A line that doesn't parse is ignored and reading goes on, because the result is 1.
            if (!pm.parseJson(msg)) {
                return 1;
            }

            // メッセージ応答IDと応答結果を取得する。
            String midRsp = pm.getValue("MID").toString();
            int rsltRsp = Integer.parseInt(pm.getValue("RSLT").toString());
            // A response ID that doesn't match the current phase falls through to the final return
            // of 1, so the read loop keeps going.
            switch (phase) {
                case 0:
                    if (midRsp.equals("11010")) { // InHome_Judge_Rsp
                        // The flag is set under the channel's lock, the same monitor a search task
                        // holds except while it waits.
                        synchronized(this.connection) {
                            this.connection.initialized = true;
                        }
                        // The in-home answer ends this connection before the result is recorded.
                        this.connection.close();
                        if (rsltRsp == 0) {
                            // 居宅内判定
                            updateInHome(IntercomClient.NotifyType.NOTIFY_INHOME_SUCCESS);
                        } else {
                            // 居宅外
                            updateInHome(IntercomClient.NotifyType.NOTIFY_INHOME_NOT);
                        }
                    }
                    break;
                case 1:
                    // init_rsp
                    if (midRsp.equals("11001")) {
                        synchronized (connection) {
                            this.connection.initialized = true;
                        }
            
                        if (rsltRsp == 0) {
                            String ip = pm.getValue("IPADR").toString();
                            // This port is the one a later connect() opens.
                            port = Integer.parseInt(pm.getValue("PORT").toString());

                            AppPrefs pref = AppPrefs.instance;
                            // The SYS value is parsed as an int and saved in preferences as
                            // system_type.
                            pref.setPref("system_type", Integer.parseInt(pm.getValue("SYS").toString()));

                            if (this.listener != null) {
                                this.listener.onNotify(NotifyType.NOTIFY_INIT_SUCCESS, rsltRsp, pm);
                            }
                        } else {
                            if (this.listener != null) {
                                this.listener.onNotify(NotifyType.NOTIFY_INIT_ERROR, rsltRsp, null);
                            }
                        }
                    }
                    break;
                case 2:
                    // Pass_disp_Rsp
                    if (midRsp.equals("11002")) {
                        if (rsltRsp == 0) {
                            // Kept on the client and also handed to the listener as the callback
                            // parameter.
                            this.otpPass = pm.getValue("OTPASS").toString();
                            if (this.listener != null) {
                                this.listener.onNotify(NotifyType.NOTIFY_PASSDISP_SUCCESS, rsltRsp, this.otpPass);
                            }
                        } else {
                            if (this.listener != null) {
                                this.listener.onNotify(NotifyType.NOTIFY_PASSDISP_ERROR, rsltRsp, null);
                            }
                        }
                    }
                    break;
                case 3:
                    // Pass_auth_Rsp
                    if (midRsp.equals("11003")) {
                        if (rsltRsp == 0) {
                            if (listener != null) {
                                this.listener.onNotify(NotifyType.NOTIFY_PASS_AUTH_SUCCESS, rsltRsp, null);
                            }
                        } else {
                            if (listener != null) {
                                this.listener.onNotify(NotifyType.NOTIFY_PASS_AUTH_ERROR, rsltRsp, null);
                            }
                        }
                    }
                    break;
                case 4:
                    // Term_Name_Send_Rsp
                    if (midRsp.equals("11005")) {
                        if (rsltRsp == 0) {
                            if (listener != null) {
                                this.listener.onNotify(NotifyType.NOTIFY_TERMNAME_SUCCESS, rsltRsp, null);
                            }
                            // The only path that returns 0, which makes the read loop in connect()
                            // stop after a successful terminal-name response.
                            return 0;
                        } else {
                            if (listener != null) {
                                this.listener.onNotify(NotifyType.NOTIFY_TERMNAME_ERROR, rsltRsp, null);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CloudReporter.reportException(e);
        }
        return 1;
    }

    /**
     * The listener must be non-null, because its class is read on the next line.
     */
    public void setCallback(IntercomClient.NotifyListener listener) {
        this.listener = listener;
        String className = listener.getClass().toString();
        String msgbld = "setCallback:" + className;
    }


    /**
     * 居宅内判定結果を取得するブロードキャストを発行.
     */
    public void sendInHomeJudge() {
        // ブロードキャスト送信
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MyApplication.instance);

        // Sent through LocalBroadcastManager, so only receivers in this app process get it. INHOME
        // is always 0.
        Intent broadcastIntent = new Intent("ACTION_INHOME_JUDGE");
        broadcastIntent.putExtra("INHOME", 0);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

}
