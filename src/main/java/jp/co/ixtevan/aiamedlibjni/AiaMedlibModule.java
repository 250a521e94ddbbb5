/*
 * Declares native entry points and a helper for local addresses. The static block loads two native
 * libraries. The native methods take ICE credentials, candidate lists, certificate data and a
 * session id, and return short status codes whose meanings are set on the native side.
 * getLlocalIpAddress picks at most one IPv4 and one IPv6 address from the device's network
 * interfaces. msg_callback_aiamedlib_rcv republishes its parameter as a broadcast through
 * RelayBroadcastReceiver.
 */
package jp.co.ixtevan.aiamedlibjni;

import app.settings.CloudReporter;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import jp.co.ixtevan.aiacclibjni.RelayBroadcastReceiver;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibCandidatePrm;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibDtlsInfo;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibIpAddressPrm;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibTermRemoteIpPortPrm;

public class AiaMedlibModule {

    static {
        // Runs once when the class is initialized, so both libraries are loaded in this order
        // before any native method here can run; a missing library throws UnsatisfiedLinkError and
        // the class cannot be initialized.
        System.loadLibrary("aiamed");
        System.loadLibrary("aiamedjni");
    }

    public static AiaMedlibModule ourInstance = null;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static AiaMedlibModule getInstance() {
        if (ourInstance == null) {
            ourInstance = new AiaMedlibModule();
        }
        return ourInstance;
    }

    /**
     * Returns at most two entries, keyed "ipv4" and "ipv6", and a key is absent when no address of
     * that family was found; a SocketException during enumeration is reported, and selection then
     * runs on whatever was gathered before it.
     */
    public Map<String, String> getLlocalIpAddress() {
        Map<String, String> map_result = new HashMap<>();
        Map<String, String> tmp_map_result = new HashMap<>();
        try {
            Enumeration<NetworkInterface> interfaceEnum = NetworkInterface.getNetworkInterfaces();
            while(interfaceEnum.hasMoreElements()){
                NetworkInterface interfaces = interfaceEnum.nextElement();
                Enumeration<InetAddress> addresses = interfaces.getInetAddresses();
                while(addresses.hasMoreElements()){
                    InetAddress address = addresses.nextElement();
                    // Loopback addresses and interfaces that are down are skipped; the rest are
                    // keyed by address text, with a value holding the family and interface name,
                    // such as "ipv4 wlan0".
                    if (!address.isLoopbackAddress() && interfaces.isUp()) {
                        String name = interfaces.getName();
                        if(address instanceof Inet4Address){
                            tmp_map_result.put(address.getHostAddress(), "ipv4 "+name );
                        }
                        if(address instanceof Inet6Address){
                            tmp_map_result.put(address.getHostAddress(), "ipv6 "+name );
                        }
                    }
                }
            }
        } catch (SocketException e) {
            CloudReporter.reportException(e);

        }
        // 種別ごとに最初のアドレスを採用し、wlan0 のアドレスがあればそちらを優先する
        for(Map.Entry<String, String> interface_entry: tmp_map_result.entrySet()){
            if(interface_entry.getValue().contains("ipv6") && (!map_result.containsKey("ipv6") || interface_entry.getValue().contains("wlan0")) ) {
                // IPv6 host text can carry a scope suffix after '%', and only the part before it
                // is kept, so "fe80::1%wlan0" becomes "fe80::1".
                String[] split_ip = interface_entry.getKey().split("%");
                map_result.put("ipv6", split_ip[0]);
            }
            if(interface_entry.getValue().contains("ipv4") && (!map_result.containsKey("ipv4") || interface_entry.getValue().contains("wlan0"))) {
                map_result.put("ipv4", interface_entry.getKey());
            }
        }
        return map_result;
    }

    /**
     * sessionId is passed as an array which, unlike a plain int, lets the native side write a
     * value that the caller can read afterwards.
     */
    public native short initInterface(
            String ipv4Address,
            String ipv6Address, String ufrag, String pwd, boolean isControlling, boolean is6to4, int[] sessionId,
            AiaMedLibCandidatePrm candidatePrm, String[] candidates);
    /**
     * Synchronized on this instance, so concurrent calls to close sessions run one at a time.
     */
    public synchronized native void closeInterface(int sessionId);

    public native short usedSpecifyIpAddress(String interface_id, AiaMedLibIpAddressPrm addressPrm);

    public native short createUserFragment(int bytesLen, AiaMedLibDtlsInfo iceInfoStruct);
    public native short createPassword(int bytesLen, AiaMedLibDtlsInfo iceInfoStruct);
    public native short createSelfsigned(String commonName,AiaMedLibDtlsInfo dtlsInfo);

    /**
     * Candidate counts are passed alongside the arrays rather than derived from the array lengths.
     */
    public native short startICE(String ufrag, String pwd, int candidateCount, String[] candidates,
                            String peerUfrag, String peerPwd, int peerCandidateCount, String[] peerCandidates, boolean isControlling,int sessionId);
    public native short startDTLS(String peerFingerprint, String certificate, String privateKey, int sessionId);

    public void msg_callback_aiamedlib_rcv(AiaMedLibTermRemoteIpPortPrm remoteIpPortPrm){
        RelayBroadcastReceiver.sendBroadcast("ACTION_AIAMEDLIB_RCV",remoteIpPortPrm);
    }
}
