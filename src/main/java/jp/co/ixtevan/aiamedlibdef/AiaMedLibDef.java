/*
 * Shared constants: a short OK/NG result pair with OK as 0, and int event codes for an error, an
 * IP address and an RTP key.
 */
package jp.co.ixtevan.aiamedlibdef;

public class AiaMedLibDef {

    public static final short AIAMEDLIB_OK		            =0;
    public static final short AIAMEDLIB_NG		            =1;


    
    /**イベントコード用変数*/
    public static final class AiaMedLibEventCode
    {
        /**エラーイベント(不明)*/
        public static final int AIAMEDLIB_ERROR				=0;
        /**IPアドレスイベント*/
        public static final int AIAMEDLIB_IP				=1;
        /**RTPキーイベント*/
        public static final int	AIAMEDLIB_RTPKEY			=2;    
    }

}
