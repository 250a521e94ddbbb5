// Stand-in for the native access library (libaiacc, libaiaccjni) behind jp.co.ixtevan.aiacclibjni.AiacclibModule, the
// app's client of the cloud relay: a Robolectric shadow of its native methods playing the relay and the intercom behind
// it. Answers from an input file (relay.properties next to this file), through AiacclibModule's own callbacks.
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.ixtevan.aiacclibdef.AiaccLibAplStatusPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibDef;
import jp.co.ixtevan.aiacclibdef.AiaccLibEndpointPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibMediaPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibPwCertPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecDtPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPartPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRecListPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRelayPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRmSeqInfoPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRootCAPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibTermInfoPrm;
import jp.co.ixtevan.aiacclibjni.AiacclibModule;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every request returns at once: 0 (accepted), or -8 (network error) when no input file is named
 * (-Drelay.input=path, read again at each request). Its reply comes reply.delay.ms later on the "relay" thread:
 * <ul>
 * <li>registration (cert_password_req): at another host than https://api.fqdn it names that host and root.ca (the
 * app registers there again); there client.id, server.url, client.cert, client.key, recv.topic, send.topic,
 * system.version; 401 when otpass is given and the request's differs;</li>
 * <li>app status (80002): system.version, api.fqdn, server.url, client.cert, client.key; room info (80001):
 * terminal.&lt;id&gt;, room.alarm.status, room.security.alarm; recording lists (27061, 27063): recording.&lt;index&gt;
 * from the request's position (1 = first), recording.part.size at a time, api.version;</li>
 * <li>relay (31001, 31021): a new call id for 30001; an endpoint of its own for each leg the app offers, and for the
 * door station's leg (31011: door.audio.pt, door.video.pt, door.fec.pt, its SSRCs); 404 for a call that ended;</li>
 * <li>signalling from the intercom (reply = request + 1000, 25001 for 24002): 404 for a monitor of a terminal
 * without camera, a recording that does not exist or an ended call; main unit control (27021 unlock, 27121 option
 * output, ...): 0; both carry intercom.id as sender. With intercom.online=false the intercom answers nothing.</li>
 * </ul>
 * The intercom on its own: {@link #ring} (a visitor calls from a terminal: 23001), {@link #hangUp} (23003, 23004).
 * result.&lt;id&gt; gives the result code of every reply with that id (71001 registration, 80001, 80002, 27063, ...).
 * What it received is in {@link #calls} and {@link #last}; it logs "relay: ..." to stdout.
 */
@Implements(AiacclibModule.class)
public class CloudRelay {
    static final String INPUT_PROPERTY = "relay.input";

    /** The native methods called, in order, each followed by its call id where it has one */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The arguments of the last call of each native method, by its name */
    public static final Map<String, Object[]> last = new ConcurrentHashMap<>();

    /** Calls in progress and calls that ended, by call id */
    static final Set<String> sessions = ConcurrentHashMap.newKeySet();
    static final Set<String> ended = ConcurrentHashMap.newKeySet();
    /** Recordings played since the start, seen from then on */
    static final Set<Integer> viewed = ConcurrentHashMap.newKeySet();
    static ScheduledExecutorService replies;

    @Implementation
    protected void init() {
        receive("init", null);
    }

    @Implementation
    protected void reset_status() {
        receive("reset_status", null);
        for (String callId : sessions) {
            end(callId);
        }
    }

    @Implementation
    protected short set_sysType_prm(int sysType) {
        receive("set_sysType_prm", null, sysType);
        return 0;
    }

    @Implementation
    protected short set_rootCA_prm(AiaccLibRootCAPrm prm) {
        receive("set_rootCA_prm", null, prm);
        return 0;
    }

    @Implementation
    protected short wrap_change_status(int status) {
        receive("wrap_change_status", null, status);
        return 0;
    }

    @Implementation
    protected short wrap_add_endpoint_req(AiaccLibEndpointPrm prm) {
        return receive("wrap_add_endpoint_req", null, prm) == null ? error() : 0;
    }

    @Implementation
    protected short wrap_delete_term_info_req(AiaccLibTermInfoPrm prm) {
        return receive("wrap_delete_term_info_req", null, prm) == null ? error() : 0;
    }

    @Implementation
    protected short cert_password_req(String url, String otpPass, short certType, String systemVersion) {
        Properties in = receive("cert_password_req", null, url, otpPass, certType, systemVersion);
        if (in == null) {
            return error();
        }
        AiaccLibPwCertPrm reply = new AiaccLibPwCertPrm();
        reply.setkURL(url);
        String pass = in.getProperty("otpass");
        reply.setnRsltCd(result(in, 71001, pass == null || pass.equals(otpPass) ? 200 : 401));
        String fqdn = in.getProperty("api.fqdn", "");
        if (reply.getnRsltCd() == 200 && !fqdn.isEmpty() && !url.startsWith("https://" + fqdn + "/")) {
            reply.setkSrvURL(fqdn);
            reply.setkSrvRootCA(in.getProperty("root.ca", ""));
        } else if (reply.getnRsltCd() == 200) {
            reply.setkClientID(in.getProperty("client.id", ""));
            reply.setkSrvInfo_kServerUrl(in.getProperty("server.url", ""));
            reply.setkSrvInfo_kClientCert(in.getProperty("client.cert", ""));
            reply.setkSrvInfo_kPrivateKey(in.getProperty("client.key", ""));
            reply.setkCTInfo(in.getProperty("recv.topic", ""));
            reply.setkMTInfo(in.getProperty("send.topic", ""));
            reply.setkSysVer(in.getProperty("system.version", ""));
        }
        reply(in, "registration " + reply.getnRsltCd(), () -> module().msg_callback_cert_password_rcv(reply));
        return 0;
    }

    @Implementation
    protected short wrap_apl_status_req(AiaccLibAplStatusPrm prm) {
        Properties in = receive("wrap_apl_status_req", null, prm);
        if (in == null) {
            return error();
        }
        AiaccLibAplStatusPrm reply = new AiaccLibAplStatusPrm();
        reply.setkCliId(prm.getkCliId());
        reply.setkURL(prm.getkURL());
        reply.setnRsltCd(result(in, 80002, 200));
        if (reply.getnRsltCd() == 200) {
            reply.setkSysVer(in.getProperty("system.version", ""));
            reply.setkSrvURL(in.getProperty("api.fqdn", ""));
            reply.setkSrvInfo_URL(in.getProperty("server.url", ""));
            reply.setkSrvInfo_Cert(in.getProperty("client.cert", ""));
            reply.setkSrvInfo_Key(in.getProperty("client.key", ""));
        }
        reply(in, "80002 " + reply.getnRsltCd(), () -> module().msg_callback_apl_status_rcv(reply));
        return 0;
    }

    @Implementation
    protected short wrap_get_room_info_req(AiaccLibRmSeqInfoPrm prm) {
        Properties in = receive("wrap_get_room_info_req", null, prm);
        if (in == null) {
            return error();
        }
        AiaccLibRmSeqInfoPrm reply = new AiaccLibRmSeqInfoPrm();
        reply.setkCliId(prm.getkCliId());
        reply.setnRsltCd(result(in, 80001, 200));
        reply.setkRmDt_nAlmSts(number(in, "room.alarm.status", 1));
        reply.setkRmDt_nSecAlmSP(number(in, "room.security.alarm", 0));
        Map<Integer, String[]> terminals = list(in, "terminal.");
        int i = 0;
        for (Map.Entry<Integer, String[]> terminal : terminals.entrySet()) {
            String[] t = terminal.getValue();
            reply.setkRmDt_addkTermInf(i);
            reply.setkRmDt_kTermInf_nTermID(i, terminal.getKey());
            reply.setkRmDt_kTermInf_nTermKind(i, Integer.parseInt(t[0]));
            reply.setkRmDt_kTermInf_nCmrSts(i, Integer.parseInt(t[1]));
            reply.setkRmDt_kTermInf_nEntKyTp(i, Integer.parseInt(t[2]));
            reply.setkRmDt_kTermInf_AkTermName(i, field(t, 3), 0);
            reply.setkRmDt_kTermInf_AkTermName(i, field(t, 4), 1);
            i++;
        }
        reply.setkRmDt_nTermInfNum(i);
        reply(in, "80001 " + reply.getnRsltCd() + ", " + i + " terminals",
                () -> module().msg_callback_room_info_rcv(reply));
        return 0;
    }

    @Implementation
    protected short wrap_get_recording_list_req(AiaccLibRecListPrm prm) {
        return recordings("wrap_get_recording_list_req", prm, new AiaccLibRecListPrm(), 1, Integer.MAX_VALUE, 27061);
    }

    @Implementation
    protected short wrap_get_recording_list_part_req(AiaccLibRecListPartPrm prm) {
        AiaccLibRecListPartPrm reply = new AiaccLibRecListPartPrm();
        reply.setusDataNo(prm.getusDataNo());
        return recordings("wrap_get_recording_list_part_req", prm, reply, prm.getusDataNo(), -1, 27063);
    }

    /** The recordings from position first (1 = the first), count of them (-1: recording.part.size) */
    static short recordings(String name, AiaccLibRecListPrm prm, AiaccLibRecListPrm reply, int first, int count,
            int replyId) {
        Properties in = receive(name, null, prm);
        if (in == null) {
            return error();
        }
        List<AiaccLibRecDtPrm> all = new ArrayList<>();
        for (Map.Entry<Integer, String[]> recording : list(in, "recording.").entrySet()) {
            String[] r = recording.getValue();
            AiaccLibRecDtPrm item = new AiaccLibRecDtPrm();
            item.setnIdx(recording.getKey());
            item.setkAddDate(r[0]);
            item.setnSts(field(r, 1).equals("1") || viewed.contains(recording.getKey()) ? 1 : 0);
            item.setakName(field(r, 2), 0);
            item.setakName(field(r, 3), 1);
            all.add(item);
        }
        reply.setkCliId(prm.getkCliId());
        reply.setnRsltCd(result(in, replyId, 0));
        reply.setVersion(in.getProperty("api.version", ""));
        if (reply instanceof AiaccLibRecListPartPrm) {
            ((AiaccLibRecListPartPrm) reply).setusAllDataNum(all.size());
            count = number(in, "recording.part.size", 20);
        }
        for (int i = Math.max(first, 1) - 1; reply.getnRsltCd() == 0 && i < all.size() && count-- > 0; i++) {
            reply.getkRecLst().add(all.get(i));
        }
        reply.setnRecLstNum(reply.getkRecLst().size());
        if (intercom(in, replyId)) {
            reply(in, replyId + " " + reply.getnRsltCd() + ", " + reply.getnRecLstNum() + " of " + all.size(),
                    reply instanceof AiaccLibRecListPartPrm
                            ? () -> module().msg_callback_rec_list_part_rcv(replyId, (AiaccLibRecListPartPrm) reply)
                            : () -> module().msg_callback_rec_list_rcv(replyId, reply));
        }
        return 0;
    }

    @Implementation
    protected short wrap_sta_relay_req(AiaccLibRelayPrm prm) {
        Properties in = receive("wrap_sta_relay_req", null, prm);
        if (in == null) {
            return error();
        }
        String callId = UUID.randomUUID().toString().replace("-", "");
        sessions.add(callId);
        return appLeg(in, callId, 31001, prm);
    }

    @Implementation
    protected short wrap_add_snd_user_req(String callId, AiaccLibRelayPrm prm) {
        Properties in = receive("wrap_add_snd_user_req", callId, prm);
        return in == null ? error() : appLeg(in, callId, 31021, prm);
    }

    /** The relay's endpoint for a leg the app sends on, answering the app's offer */
    static short appLeg(Properties in, String callId, int replyId, AiaccLibRelayPrm offer) {
        AiaccLibRelayPrm reply = new AiaccLibRelayPrm();
        reply.setnRsltCd(result(in, replyId, session(callId) ? 200 : 404));
        if (reply.getnRsltCd() == 200) {
            MediaLibrary.Endpoint endpoint = endpoint(callId, replyId, reply.getkMediaConn());
            if (endpoint == null) {
                return AiaccLibDef.AiaccLibReturnCode.AIACCLIB_NG;
            }
            endpoint.appFingerprint = offer.getkMediaConn().getkFP();
            endpoint.audioSsrc = offer.getkMediaConn().getnSoundSsrc();
            reply.getkMediaConn().setAnSoundCodec(offer.getkMediaConn().getAnSoundCodec());
            reply.getkMediaConn().setAnVideoCodec(offer.getkMediaConn().getAnVideoCodec());
        }
        reply(in, replyId + " " + reply.getnRsltCd() + " " + callId,
                () -> module().msg_callback_relay_rcv(replyId, callId, reply));
        return 0;
    }

    /** The door station's leg: the relay's endpoint it sends from, with its payload types and SSRCs */
    @Implementation
    protected short wrap_add_rcv_user_req(String callId, AiaccLibRelayPrm prm) {
        Properties in = receive("wrap_add_rcv_user_req", callId, prm);
        if (in == null) {
            return error();
        }
        AiaccLibRelayPrm reply = new AiaccLibRelayPrm();
        reply.setkCliId(in.getProperty("intercom.id", ""));
        reply.setnRsltCd(result(in, 31011, session(callId) ? 200 : 404));
        if (reply.getnRsltCd() == 200) {
            AiaccLibMediaPrm media = reply.getkMediaConn();
            MediaLibrary.Endpoint endpoint = endpoint(callId, 31011, media);
            if (endpoint == null) {
                return AiaccLibDef.AiaccLibReturnCode.AIACCLIB_NG;
            }
            endpoint.audioPt = number(in, "door.audio.pt", 0);
            endpoint.videoPt = number(in, "door.video.pt", 96);
            endpoint.fecPt = number(in, "door.fec.pt", 100);
            endpoint.audioSsrc = MediaLibrary.RANDOM.nextInt(Integer.MAX_VALUE);
            endpoint.videoSsrc = MediaLibrary.RANDOM.nextInt(Integer.MAX_VALUE);
            media.setAnSoundCodec(new int[] {1, 0});
            media.setAnVideoCodec(new int[] {1, 0});
            media.setAnSoundPayloadType(new int[] {endpoint.audioPt, -1});
            media.setAnVideoPayloadType(new int[] {endpoint.videoPt, -1});
            media.setnFecPayloadType(endpoint.fecPt);
            media.setnSoundSsrc(endpoint.audioSsrc);
            media.setnVideoSsrc(endpoint.videoSsrc);
        }
        reply(in, "31011 " + reply.getnRsltCd() + " " + callId,
                () -> module().msg_callback_relay_rcv(31011, callId, reply));
        return 0;
    }

    /** The app's answer for the door station's leg: its fingerprint, which DTLS then checks */
    @Implementation
    protected short wrap_update_rcv_user_req(String callId, AiaccLibRelayPrm prm) {
        Properties in = receive("wrap_update_rcv_user_req", callId, prm);
        if (in == null) {
            return error();
        }
        AiaccLibRelayPrm reply = new AiaccLibRelayPrm();
        reply.setnRsltCd(result(in, 31012, session(callId) ? 200 : 404));
        for (MediaLibrary.Endpoint endpoint : MediaLibrary.endpoints) {
            if (endpoint.callId.equals(callId) && endpoint.replyId == 31011 && endpoint.appSocket == 0) {
                endpoint.appFingerprint = prm.getkMediaConn().getkFP();
            }
        }
        reply(in, "31012 " + reply.getnRsltCd() + " " + callId,
                () -> module().msg_callback_relay_rcv(31012, callId, reply));
        return 0;
    }

    @Implementation
    protected short wrap_leave_user_req(String callId, AiaccLibRelayPrm prm) {
        Properties in = receive("wrap_leave_user_req", callId, prm);
        if (in == null) {
            return error();
        }
        AiaccLibRelayPrm reply = new AiaccLibRelayPrm();
        reply.setnRsltCd(result(in, 31031, session(callId) ? 200 : 404));
        for (MediaLibrary.Endpoint endpoint : MediaLibrary.endpoints) {
            if (endpoint.callId.equals(callId)) {
                MediaLibrary.close(endpoint);
            }
        }
        reply(in, "31031 " + reply.getnRsltCd() + " " + callId,
                () -> module().msg_callback_relay_rcv(31031, callId, reply));
        return 0;
    }

    @Implementation
    protected short wrap_monitor_req(String callId, AiaccLibSignalingPrm prm) {
        Properties in = receive("wrap_monitor_req", callId, prm);
        if (in == null) {
            return error();
        }
        String[] terminal = list(in, "terminal.").get(prm.getnTermId());
        boolean camera = terminal != null && field(terminal, 1).equals("1");
        return signal(in, callId, prm, 24021, camera ? 200 : 404);
    }

    @Implementation
    protected short wrap_viewing_rec_dt_req(String callId, AiaccLibSignalingPrm prm) {
        Properties in = receive("wrap_viewing_rec_dt_req", callId, prm);
        if (in == null) {
            return error();
        }
        boolean exists = list(in, "recording.").containsKey(prm.getnMediaIdx());
        if (exists && session(callId)) {
            viewed.add(prm.getnMediaIdx());
        }
        return signal(in, callId, prm, 24041, exists ? 200 : 404);
    }

    @Implementation
    protected short wrap_call_req(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_call_req", callId, prm, 24001);
    }

    @Implementation
    protected short wrap_call_rep(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_call_rep", callId, prm, prm.getnRsltCd() == 603 ? 0 : 25001);
    }

    @Implementation
    protected short wrap_call_sta_req(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_call_sta_req", callId, prm, prm.getnRsltCd() == 603 ? 0 : 24008);
    }

    @Implementation
    protected short wrap_hold_req(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_hold_req", callId, prm, 24005);
    }

    @Implementation
    protected short wrap_release_hold_req(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_release_hold_req", callId, prm, 24006);
    }

    @Implementation
    protected short wrap_chg_connection_req(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_chg_connection_req", callId, prm, 24022);
    }

    @Implementation
    protected short wrap_sta_switch_rcv_req(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_sta_switch_rcv_req", callId, prm, 24063);
    }

    @Implementation
    protected short wrap_disconnect_req(String callId, AiaccLibSignalingPrm prm) {
        short accepted = signal("wrap_disconnect_req", callId, prm, 24003);
        end(callId);
        return accepted;
    }

    @Implementation
    protected short wrap_disconnect_rep(String callId, AiaccLibSignalingPrm prm) {
        short accepted = signal("wrap_disconnect_rep", callId, prm, 0);
        end(callId);
        return accepted;
    }

    @Implementation
    protected short wrap_call_rcv_nfy(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_call_rcv_nfy", callId, prm, 0);
    }

    @Implementation
    protected short wrap_rep_rcv_nfy(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_rep_rcv_nfy", callId, prm, 0);
    }

    @Implementation
    protected short wrap_ready_nfy(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_ready_nfy", callId, prm, 0);
    }

    @Implementation
    protected short wrap_call_cancel_req(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_call_cancel_req", callId, prm, 0);
    }

    @Implementation
    protected short wrap_call_cancel_rep(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_call_cancel_rep", callId, prm, 0);
    }

    @Implementation
    protected short wrap_hold_rep(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_hold_rep", callId, prm, 0);
    }

    @Implementation
    protected short wrap_release_hold_rep(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_release_hold_rep", callId, prm, 0);
    }

    @Implementation
    protected short wrap_recall_rep(String callId, AiaccLibSignalingPrm prm) {
        return signal("wrap_recall_rep", callId, prm, 0);
    }

    static short signal(String name, String callId, AiaccLibSignalingPrm prm, int replyId) {
        Properties in = receive(name, callId, prm);
        return in == null ? error() : signal(in, callId, prm, replyId, 200);
    }

    /** The intercom's answer (none for reply id 0): the request's fields, from intercom.id to the app */
    static short signal(Properties in, String callId, AiaccLibSignalingPrm prm, int replyId, int code) {
        String id = callId == null ? "" : callId;
        AiaccLibSignalingPrm reply = prm.clone();
        reply.setkCliId(in.getProperty("intercom.id", ""));
        reply.setkCorCliId(prm.getkCliId());
        reply.setnRsltCd(result(in, replyId, session(id) ? code : 404));
        reply.setVersion(in.getProperty("api.version", ""));
        if (replyId != 0 && intercom(in, replyId)) {
            reply(in, replyId + " " + reply.getnRsltCd() + " " + id,
                    () -> module().msg_callback_signal_rcv(replyId, id, reply));
        }
        return 0;
    }

    @Implementation
    protected short wrap_unlock_req(AiaccLibMainUnitCtrlPrm prm) {
        return mainUnit("wrap_unlock_req", prm, 27021);
    }

    @Implementation
    protected short wrap_out_option_req(AiaccLibMainUnitCtrlPrm prm) {
        return mainUnit("wrap_out_option_req", prm, 27121);
    }

    @Implementation
    protected short wrap_get_cp_status_req(AiaccLibMainUnitCtrlPrm prm) {
        return mainUnit("wrap_get_cp_status_req", prm, 27011);
    }

    @Implementation
    protected short wrap_set_cp_req(AiaccLibMainUnitCtrlPrm prm) {
        return mainUnit("wrap_set_cp_req", prm, 27012);
    }

    @Implementation
    protected short wrap_lock_req(AiaccLibMainUnitCtrlPrm prm) {
        return mainUnit("wrap_lock_req", prm, 27032);
    }

    @Implementation
    protected short wrap_stop_alarm_req(AiaccLibMainUnitCtrlPrm prm) {
        return mainUnit("wrap_stop_alarm_req", prm, 27041);
    }

    static short mainUnit(String name, AiaccLibMainUnitCtrlPrm prm, int replyId) {
        Properties in = receive(name, null, prm);
        if (in == null) {
            return error();
        }
        AiaccLibMainUnitCtrlPrm reply = new AiaccLibMainUnitCtrlPrm();
        reply.setkCliId(in.getProperty("intercom.id", ""));
        reply.setnRsltCd(result(in, replyId, 0));
        reply.setnRepMsgId(replyId - 1000);
        if (intercom(in, replyId)) {
            reply(in, replyId + " " + reply.getnRsltCd(), () -> module().msg_callback_main_unit_ctrl_rcv(replyId, reply));
        }
        return 0;
    }

    /**
     * A visitor presses the call button of terminal.&lt;termId&gt;: the intercom calls the phone (23001 with a new call
     * id, from intercom.id, the terminal's kind and names), as the relay hands a call over. Gives the call id.
     */
    public static String ring(int termId) {
        Properties in = input();
        String callId = UUID.randomUUID().toString().replace("-", "");
        String[] terminal = list(in, "terminal.").get(termId);
        AiaccLibSignalingPrm call = new AiaccLibSignalingPrm();
        call.setkCliId(in.getProperty("intercom.id", ""));
        call.setkCorCliId(in.getProperty("client.id", ""));
        call.setkDSP1(field(terminal, 3));
        call.setkDSP2(field(terminal, 4));
        call.setnCallKind(1);
        call.setnTermKind(Integer.parseInt(terminal[0]));
        call.setnTermId(termId);
        call.setVersion(in.getProperty("api.version", ""));
        reply(in, "23001 " + callId + " from terminal " + termId,
                () -> module().msg_callback_signal_rcv(23001, callId, call));
        return callId;
    }

    /** The intercom ends the call: 23003 (disconnect) or 23004 (the call is cancelled); the relay closes its legs. */
    public static void hangUp(String callId, int msgId) {
        Properties in = input();
        AiaccLibSignalingPrm prm = new AiaccLibSignalingPrm();
        prm.setkCliId(in.getProperty("intercom.id", ""));
        prm.setnDiscReason(16);
        prm.setVersion(in.getProperty("api.version", ""));
        end(callId);
        reply(in, msgId + " " + callId, () -> module().msg_callback_signal_rcv(msgId, callId, prm));
    }

    /** Whether a call can go on: a known one, or one not heard of yet that has not ended (a call a push announced) */
    static boolean session(String callId) {
        if (callId == null || callId.isEmpty() || ended.contains(callId)) {
            return false;
        }
        sessions.add(callId);
        return true;
    }

    static void end(String callId) {
        if (callId != null && !callId.isEmpty() && sessions.remove(callId)) {
            ended.add(callId);
        }
        for (MediaLibrary.Endpoint endpoint : MediaLibrary.endpoints) {
            if (endpoint.callId.equals(callId) || !sessions.contains(endpoint.callId)) {
                MediaLibrary.close(endpoint);
            }
        }
    }

    /** A new endpoint of the relay for the leg, its ICE credentials and candidate written into media */
    static MediaLibrary.Endpoint endpoint(String callId, int replyId, AiaccLibMediaPrm media) {
        try {
            MediaLibrary.Endpoint endpoint = MediaLibrary.openEndpoint(callId, replyId);
            media.setkFP("sha-256 " + endpoint.fingerprint);
            media.setkUfrag(endpoint.ufrag);
            media.setkPwd(endpoint.pwd);
            media.addkCandiDate(endpoint.candidate());
            media.setnCandiNum(1);
            return endpoint;
        } catch (IOException e) {
            log("no socket: " + e);
            return null;
        }
    }

    static boolean intercom(Properties in, int replyId) {
        if (Boolean.parseBoolean(in.getProperty("intercom.online", "true"))) {
            return true;
        }
        log("intercom offline: no " + replyId);
        return false;
    }

    /** Notes the request; gives the input, or null when none is named (the relay cannot be reached) */
    static Properties receive(String name, String callId, Object... args) {
        calls.add(callId == null ? name : name + " " + callId);
        last.put(name, args);
        Properties in = input();
        log("<- " + name + (callId == null ? "" : " " + callId) + (in == null ? " (not reachable: no input)" : ""));
        return in;
    }

    /** The input file, or null when none is named */
    static Properties input() {
        String path = System.getProperty(INPUT_PROPERTY);
        Properties in = null;
        if (path != null && !path.isEmpty()) {
            in = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                in.load(reader);
            } catch (IOException e) {
                log(e.toString());
                in = null;
            }
        }
        return in;
    }

    static short error() {
        return AiaccLibDef.AiaccLibReturnCode.AIACCLIB_ERROR_NETWORK;
    }

    static void reply(Properties in, String what, Runnable callback) {
        later(number(in, "reply.delay.ms", 20), () -> {
            log("-> " + what);
            callback.run();
        });
    }

    static void later(Runnable runnable) {
        later(20, runnable);
    }

    static synchronized void later(long delayMs, Runnable runnable) {
        if (replies == null) {
            replies = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread thread = new Thread(r, "relay");
                thread.setDaemon(true);
                return thread;
            });
        }
        replies.schedule(() -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    static AiacclibModule module() {
        return AiacclibModule.getInstance();
    }

    static int result(Properties in, int replyId, int code) {
        return number(in, "result." + replyId, code);
    }

    static int number(Properties in, String key, int otherwise) {
        String value = in.getProperty(key);
        return value == null || value.trim().isEmpty() ? otherwise : Integer.parseInt(value.trim());
    }

    /** The entries prefix + number = comma-separated fields, by number */
    static Map<Integer, String[]> list(Properties in, String prefix) {
        Map<Integer, String[]> entries = new TreeMap<>();
        for (String key : in.stringPropertyNames()) {
            if (key.startsWith(prefix) && key.substring(prefix.length()).matches("\\d+")) {
                String[] fields = in.getProperty(key).split(",", -1);
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i].trim();
                }
                entries.put(Integer.parseInt(key.substring(prefix.length())), fields);
            }
        }
        return entries;
    }

    static String field(String[] fields, int i) {
        return i < fields.length ? fields[i] : "";
    }

    static void log(String line) {
        System.out.println("relay: " + line);
    }
}
