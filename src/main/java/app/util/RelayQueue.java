package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.ixtevan.aiacclibdef.AiaccLibMainUnitCtrlPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibRelayPrm;
import jp.co.ixtevan.aiacclibdef.AiaccLibSignalingPrm;
import jp.co.ixtevan.aiacclibjni.RelayBroadcastReceiver;
import jp.co.ixtevan.aiacclibjni.RelayMessage;
import jp.co.ixtevan.aiamedlibdef.AiaMedLibTermRemoteIpPortPrm;

/** Contains the list of messages to send to the relay */
public abstract class RelayQueue {
    /** logging tag string name */
    public final String tag = RelayQueue.class.getSimpleName();

    /** The queue that keeps all messages to send to relays */
    public Queue<RelayMessage> queue = new LinkedList<>();

    /** Current relay message */
    public RelayMessage relayMessage = null;

    public int getExpectedRepId() {
        // Returns 0 when no message is current, instead of failing on null.
        return relayMessage != null ? relayMessage.getExpectedRepId() : 0;
    }

    /** The broadcasts that carry replies, and the parameter class each one carries */
    static final List<String> ACTIONS = Arrays.asList("ACTION_AIAMEDLIB_RCV", "ACTION_AIACCLIB_RELAY_RCV",
            "ACTION_AIACCLIB_SIGNAL_RCV", "ACTION_AIACCLIB_MAIN_UNIT_CTRL_RCV");
    static final Class<?>[] PRMS = { AiaMedLibTermRemoteIpPortPrm.class, AiaccLibRelayPrm.class,
            AiaccLibSignalingPrm.class, AiaccLibMainUnitCtrlPrm.class };

    /**
     * One lane fires its messages one at a time, each after the reply it awaits, while lanes run
     * side by side, all on the queue's own Looper thread. Lane 0 keeps its messages in {@link #queue}.
     */
    static class Lane {
        final Queue<RelayMessage> messages;
        /** The message fired last; the next one takes its parameters */
        RelayMessage previous = new RelayMessage(0);
        /** The message whose reply the lane waits for */
        RelayMessage waiting;
        boolean active;
        /** Changed by execute and clear, so work begun before then stops */
        int generation;

        Lane(Queue<RelayMessage> messages) {
            this.messages = messages;
        }
    }

    final Map<Integer, Lane> lanes = new HashMap<>();
    final HandlerThread thread = new HandlerThread("RelayQueue");
    final Handler handler;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    ReplyFilter replyFilter;
    FailureListener failureListener;
    QueueFinishListener queueFinishListener;

    public RelayQueue(Context context) {
        thread.start();
        handler = new Handler(thread.getLooper());
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
    }

    /** Sends the message */
    public abstract void fire(RelayMessage message);

    public void setOnReplyListener(ReplyFilter replyFilter) {
        this.replyFilter = replyFilter;
    }

    public void setOnFailureListener(FailureListener failureListener) {
        this.failureListener = failureListener;
    }

    public void setOnQueueFinishListener(QueueFinishListener queueFinishListener) {
        this.queueFinishListener = queueFinishListener;
    }

    public void execute(LinkedBlockingQueue<RelayMessage> messages) {
        execute(messages, 0);
    }

    /** Runs the messages in the lane, in place of what the lane still had to do */
    public void execute(final LinkedBlockingQueue<RelayMessage> messages, final int lane) {
        onQueueThread(new Runnable() {
            @Override
            public void run() {
                Lane l = lane(lane);
                stop(l);
                l.previous = new RelayMessage(0);
                l.messages.addAll(messages);
                schedule(l);
            }
        });
    }

    /** Adds the messages to the end of the lane, starting it if it is idle */
    public void execute_append(final LinkedBlockingQueue<RelayMessage> messages, final int lane) {
        onQueueThread(new Runnable() {
            @Override
            public void run() {
                Lane l = lane(lane);
                l.messages.addAll(messages);
                schedule(l);
            }
        });
    }

    /** Drops every lane's messages, the one awaiting its reply included */
    public void clear() {
        onQueueThread(new Runnable() {
            @Override
            public void run() {
                for (Lane l : lanes.values()) {
                    stop(l);
                }
            }
        });
    }

    /** Carries the parameters and the message for the handler from one message to the next */
    public void copyParameters(RelayMessage dest, RelayMessage src) {
        dest.relayPrm = src.relayPrm;
        dest.reserveRelayPrm = src.reserveRelayPrm;
        dest.ipPortPrm = src.ipPortPrm;
        dest.signalingPrm = src.signalingPrm;
        dest.mainUnitCtrlPrm = src.mainUnitCtrlPrm;
        dest.handleMessage = src.handleMessage;
    }

    void onQueueThread(Runnable runnable) {
        if (Looper.myLooper() == thread.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    Lane lane(int lane) {
        if (!lanes.containsKey(lane)) {
            lanes.put(lane, new Lane(lane == 0 ? queue : new LinkedList<RelayMessage>()));
        }
        return lanes.get(lane);
    }

    void stop(Lane l) {
        l.generation++;
        l.messages.clear();
        l.waiting = null;
        l.active = false;
    }

    void schedule(final Lane l) {
        final int generation = l.generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                advance(l, generation);
            }
        });
    }

    /** Fires the lane's messages until one awaits a reply or the lane ends */
    void advance(Lane l, int generation) {
        while (generation == l.generation && l.waiting == null) {
            RelayMessage message = l.messages.poll();
            if (message == null) {
                if (l.active) {
                    l.active = false;
                    Message handleMessage = l.previous.getHandleMessage();
                    l.previous = new RelayMessage(0);
                    if (queueFinishListener != null) {
                        queueFinishListener.onQueueFinish(handleMessage);
                    }
                }
                return;
            }
            l.active = true;
            RelayMessage previous = l.previous;
            copyParameters(message, previous);
            if (message.getOnPreFireListener() != null) {
                message = message.getOnPreFireListener().onPreFire(message, previous);
            }
            l.previous = relayMessage = message;
            fire(message);
            if (generation != l.generation) {
                return;
            }
            if (message.getExpectedRepId() != 0) {
                l.waiting = message;
            } else {
                postFire(l, message);
            }
        }
    }

    void postFire(Lane l, RelayMessage message) {
        if (message.getOnPostFireListener() != null) {
            l.previous = message.getOnPostFireListener().onPostFire(message);
        }
    }

    /** Attaches the reply to the message that awaits it and goes on with its lane */
    void onReply(int msgId, Object prm) {
        for (Lane l : lanes.values()) {
            RelayMessage message = l.waiting;
            if (message == null || message.getExpectedRepId() != msgId) {
                continue;
            }
            if (replyFilter != null && !replyFilter.onReply(msgId)) {
                return;
            }
            l.waiting = null;
            int result = 0;
            boolean success = true;
            if (prm instanceof AiaccLibRelayPrm) {
                message.setRelayPrm((AiaccLibRelayPrm) prm);
                result = message.getRelayPrm().getnRsltCd();
                success = result == 200;
            } else if (prm instanceof AiaccLibSignalingPrm) {
                message.setSignalingPrm((AiaccLibSignalingPrm) prm);
                result = message.getSignalingPrm().getnRsltCd();
                success = result == 200 || result == 0;
            } else if (prm instanceof AiaccLibMainUnitCtrlPrm) {
                message.setMainUnitCtrlPrm((AiaccLibMainUnitCtrlPrm) prm);
                result = message.getMainUnitCtrlPrm().getnRsltCd();
                success = result == 0;
            } else {
                message.setIpPortPrm((AiaMedLibTermRemoteIpPortPrm) prm);
            }
            if (!success) {
                stop(l);
                if (failureListener != null) {
                    failureListener.onFailure(MqttMessages.MqttReasonCode.REPLY, result, msgId, message);
                }
                return;
            }
            postFire(l, message);
            advance(l, l.generation);
            return;
        }
    }

    /**
     * Hears the replies. Each is handled on the queue thread once every receiver of the broadcast
     * (RelayManager's among them) has had it.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int index = ACTIONS.indexOf(intent.getAction());
            if (index < 0) {
                return;
            }
            final Object prm = intent.getParcelableExtra(PRMS[index].getSimpleName());
            final int msgId = prm instanceof AiaMedLibTermRemoteIpPortPrm
                    ? ((AiaMedLibTermRemoteIpPortPrm) prm).getnEventCode()
                    : intent.getIntExtra(RelayBroadcastReceiver.EXTRA_MESSAGE_ID, 0);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onReply(msgId, prm);
                        }
                    });
                }
            });
        }
    };

    /** Tells whether a reply still counts: false when it came after its timeout */
    public interface ReplyFilter {
        boolean onReply(int msgId);
    }

    public interface FailureListener {
        void onFailure(MqttMessages.MqttReasonCode code, int replyRsltCode, int msgId, RelayMessage message);
    }

    /** Gets the message for the handler that the last message of a lane left, or null */
    public interface QueueFinishListener {
        void onQueueFinish(Message message);
    }
}
