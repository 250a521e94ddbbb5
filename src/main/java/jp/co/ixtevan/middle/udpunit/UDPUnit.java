/*
 * Receives and sends RTP over socket descriptors that come in as plain ints. adoptSockets wraps
 * each positive number once and keeps the wrapper in m_socketMap. A number given to both startRecv
 * and setSendSocket therefore shares one wrapper, and closeSockets closes it once. startRecv runs
 * one polling thread that passes each read packet to an IRTPPacketProcessor and stamps
 * m_lLastRecvTime when the packet is valid RTP; isRecvTimeout measures against that stamp.
 * closeSockets stops the thread before it closes the descriptors.
 */
package jp.co.ixtevan.middle.udpunit;

import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructPollfd;

import app.settings.CloudReporter;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixtevan.middle.rtpunit.IRTPPacketProcessor;

/**
 * UDP送受信ユニット
 * <p>
 * メディアライブラリがICE/DTLS後に渡すソケット(ファイルディスクリプタ)でRTPを送受信し、
 * RTP受信監視用の最終受信時刻を保持する。
 * The sockets come already connected to the peer chosen by ICE, so plain read/write is used.
 * A descriptor of 0 or less means "no socket" and is ignored.
 */
public class UDPUnit {

    /** 受信パケットの最大長 */
    public final int RECV_PACKET_SIZE = 2048;
    /** 受信待ち時間(msec)。停止フラグを見る間隔 */
    public final int POLL_WAIT_TIME = 200;
    /** RTPが途絶えたと判定する時間(msec) */
    public final long RTP_CHECK_TIMEOUT = 10000;

    /** このセッションで引き受けたソケット(番号ごと、停止時にまとめて閉じる) */
    public Map<Integer, ParcelFileDescriptor> m_socketMap = new HashMap<Integer, ParcelFileDescriptor>();
    /** 受信ソケット(IPv4, IPv6) */
    public FileDescriptor[] m_recvFds = new FileDescriptor[0];
    /** 送信ソケット(IPv4, IPv6) */
    public FileDescriptor[] m_sendFds = new FileDescriptor[0];
    /** 受信スレッド */
    public Thread m_recvThread = null;
    /** 受信スレッドの停止フラグ */
    public volatile boolean m_isStopRecv = true;
    /** 最終受信時刻(0: 監視していない) */
    public volatile long m_lLastRecvTime = 0;

    /**
     * 受信開始。受信したRTPパケットをRTPパケットプロセッサに渡す。
     * @param fd4 IPv4ソケット
     * @param fd6 IPv6ソケット
     * @param rtpPacketProcessor 受信パケットの渡し先
     */
    public synchronized void startRecv(int fd4, int fd6, final IRTPPacketProcessor rtpPacketProcessor) {
        // Any earlier receive thread is told to stop and waited for, up to 400 ms, before new
        // descriptors are adopted.
        stopRecv();
        m_recvFds = adoptSockets(fd4, fd6);
        // When both numbers are 0 or less there is nothing to poll: no thread starts, and
        // m_isStopRecv keeps the true set by stopRecv.
        if (m_recvFds.length == 0) {
            return;
        }
        final StructPollfd[] pollFds = new StructPollfd[m_recvFds.length];
        for (int i = 0; i < pollFds.length; i++) {
            pollFds[i] = new StructPollfd();
            pollFds[i].fd = m_recvFds[i];
            // Only readability is requested; poll still reports errors and hangups in revents, but
            // the loop reads only when POLLIN is set.
            pollFds[i].events = (short) OsConstants.POLLIN;
        }
        // The flag is cleared before the thread starts; otherwise the loop would see the true left
        // by stopRecv and exit at once.
        m_isStopRecv = false;
        m_recvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One buffer serves every read, and each packet is copied out with Arrays.copyOf
                // before the processor gets it, so the processor may keep the array; a datagram
                // longer than 2048 bytes is cut to 2048 by the read.
                byte[] bRecvData = new byte[RECV_PACKET_SIZE];
                try {
                    while (!m_isStopRecv) {
                        // The 200 ms timeout limits how long a stop request goes unseen; a result
                        // of 0 means nothing was ready, so the loop checks the flag again.
                        if (Os.poll(pollFds, POLL_WAIT_TIME) <= 0) {
                            continue;
                        }
                        for (StructPollfd pollFd : pollFds) {
                            // The flag is checked again for each descriptor, so a stop that comes
                            // between poll and read skips the remaining reads.
                            if ((pollFd.revents & OsConstants.POLLIN) == 0 || m_isStopRecv) {
                                continue;
                            }
                            int nLength = Os.read(pollFd.fd, bRecvData, 0, bRecvData.length);
                            // Only packets the processor accepts count as RTP for the watchdog.
                            if (rtpPacketProcessor.processRTPPacket(Arrays.copyOf(bRecvData, nLength))
                                    == IRTPPacketProcessor.EnumPacketKind.VALID_PACKET) {
                                updateLastRecvTime();
                            }
                        }
                    }
                } catch (ErrnoException | InterruptedIOException e) {
                    // A closed or broken socket ends receiving; the watchdog then reports it.
                    CloudReporter.reportException(e);
                }
            }
        });
        m_recvThread.start();
    }

    /**
     * 受信停止。受信スレッドの終了を待つ。何度呼んでもよい。
     */
    public synchronized void stopRecv() {
        // The flag is the only stop signal the thread sees. join waits at most 2 × 200 = 400 ms,
        // which is two poll periods, and the reference is dropped even if the thread has not ended
        // by then.
        m_isStopRecv = true;
        if (m_recvThread != null) {
            try {
                m_recvThread.join(POLL_WAIT_TIME * 2);
            } catch (InterruptedException e) {
                CloudReporter.reportException(e);
            }
            m_recvThread = null;
        }
    }

    /**
     * 送信ソケットの設定
     * @param fd4 IPv4ソケット
     * @param fd6 IPv6ソケット
     */
    public synchronized void setSendSocket(int fd4, int fd6) {
        // Replaces the send set; a socket already adopted for receiving is taken from m_socketMap
        // instead of being wrapped again.
        m_sendFds = adoptSockets(fd4, fd6);
    }

    /**
     * RTPパケットを1つ送信する(RTP送信スレッドから呼ばれる)。
     * @param bPacket RTPパケット
     */
    public void sendData(byte[] bPacket) {
        // The array is read once into a local so that a replacement by setSendSocket or
        // closeSockets partway through cannot mix two arrays; the method is not synchronized, so
        // the send thread never waits on the lock held while stopRecv joins.
        FileDescriptor[] sendFds = m_sendFds;
        Exception lastError = null;
        // The connected socket of the pair ICE chose takes the packet; the other one fails.
        for (FileDescriptor fd : sendFds) {
            try {
                Os.write(fd, bPacket, 0, bPacket.length);
                return;
            } catch (ErrnoException | InterruptedIOException e) {
                lastError = e;
            }
        }
        // With no send sockets the loop does nothing and lastError stays null, so nothing is
        // reported; an error is reported only when every socket failed, and only the last one.
        if (lastError != null) {
            CloudReporter.reportException(lastError);
        }
    }

    /**
     * 最終受信時刻を現在時刻にする(RTP受信監視の開始・継続)。
     */
    public void updateLastRecvTime() {
        m_lLastRecvTime = System.currentTimeMillis();
    }

    /**
     * RTP受信が途絶えているか。監視していない間は false。
     * @return RTP_CHECK_TIMEOUT 以上受信がない場合 true
     */
    public boolean isRecvTimeout() {
        long lastRecvTime = m_lLastRecvTime;
        // A stamp of 0 means no watching, so nothing times out before the first stamp. For
        // example, a stamp at 1,000 ms with now at 11,001 ms gives 10,001 > 10,000 and counts as a
        // timeout; a gap of exactly 10,000 ms does not.
        return lastRecvTime != 0 && System.currentTimeMillis() - lastRecvTime > RTP_CHECK_TIMEOUT;
    }

    /**
     * 受信を停止し、このセッションのソケットをすべて閉じる。RTP受信監視も止める。
     */
    public synchronized void closeSockets() {
        stopRecv();
        // The stamp is reset to 0 so that isRecvTimeout reports false until watching starts again.
        m_lLastRecvTime = 0;
        m_recvFds = new FileDescriptor[0];
        m_sendFds = new FileDescriptor[0];
        // Every adopted descriptor is closed here, including those used only for sending; if one
        // close fails, it is reported and the rest are still closed.
        for (ParcelFileDescriptor socket : m_socketMap.values()) {
            try {
                socket.close();
            } catch (IOException e) {
                CloudReporter.reportException(e);
            }
        }
        m_socketMap.clear();
    }

    /**
     * メディアライブラリが残したICEソケットを閉じる。
     * @param fd ソケット(0以下は無視)
     */
    public void closeIceSocket(int fd) {
        if (fd <= 0) {
            return;
        }
        try {
            // adoptFd takes ownership, so close() closes the native descriptor; this number is
            // neither looked up in nor added to m_socketMap.
            ParcelFileDescriptor.adoptFd(fd).close();
        } catch (IOException e) {
            CloudReporter.reportException(e);
        }
    }

    /**
     * ソケットを引き受ける。同じ番号を二度引き受けないよう、既に持っているものはそれを使う。
     */
    private FileDescriptor[] adoptSockets(int fd4, int fd6) {
        List<FileDescriptor> fds = new ArrayList<FileDescriptor>();
        for (int fd : new int[]{fd4, fd6}) {
            if (fd <= 0) {
                continue;
            }
            // Looking up by number keeps a descriptor passed to both startRecv and setSendSocket
            // under a single wrapper.
            ParcelFileDescriptor socket = m_socketMap.get(fd);
            if (socket == null) {
                socket = ParcelFileDescriptor.adoptFd(fd);
                m_socketMap.put(fd, socket);
            }
            fds.add(socket.getFileDescriptor());
        }
        return fds.toArray(new FileDescriptor[0]);
    }
}
