package app.util;

import jp.co.ixtevan.aiacclibjni.RelayMessage;

/** The hooks a relay message runs around its firing, and the reasons a relay request fails */
public class MqttMessages {

    /** Prepares a message before it fires; replyMessage is the message fired before it in its lane */
    public interface OnPreFireListener {
        RelayMessage onPreFire(RelayMessage message, RelayMessage replyMessage);
    }

    /** Runs after a message has fired and, where it awaits one, its reply has come */
    public interface OnPostFireListener {
        /**
         * Returns a message, so the hook can hand back a different one from the one it was given.
         */
        RelayMessage onPostFire(RelayMessage message);
    }

    /** Why a request failed */
    public enum MqttReasonCode {
        DIFFER_MESSAGE("differ message"),
        PUBACK("request not accepted"),
        REPLY("error reply"),
        TIME_OUT("no reply in time");

        /**
         * Fixed English text that does not change with the app's language setting.
         */
        public final String description;

        MqttReasonCode(String description) {
            this.description = description;
        }
    }
}
