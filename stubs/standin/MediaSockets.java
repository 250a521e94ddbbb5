// Stand-in for the phone's socket calls (libcore's Linux natives, which the host does not have) on the media sockets
// the media library stand-in hands out: a Robolectric shadow of libcore.io.BlockGuardOs (libcore's Os that
// android.system.Os calls), serving poll/read/write on socket numbers >= MediaLibrary.FIRST_SOCKET with
// MediaLibrary.socket(n). It takes the place of Robolectric's own shadow of that class, whose close does nothing.
package standin;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructPollfd;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The sockets are connected UDP sockets: poll waits for a datagram (kept for the next read), read gives it, write sends
 * one. A socket the relay has closed is never ready; reading or writing it fails with EBADF. Any other descriptor goes
 * on to the Os this one forwards to; close does nothing, as with Robolectric's shadow.
 */
@Implements(className = "libcore.io.BlockGuardOs", isInAndroidSdk = false)
public class MediaSockets {
    /** A datagram poll received, by socket number, until read takes it */
    static final Map<Integer, DatagramPacket> pending = new ConcurrentHashMap<>();

    @RealObject
    Object realOs;

    /**
     * The real libcore close releases the descriptor; this one closes nothing, for any descriptor.
     */
    @Implementation
    protected void close(FileDescriptor fd) {
    }

    @Implementation
    protected int poll(StructPollfd[] fds, int timeoutMs) throws ErrnoException {
        int ready = 0, media = 0;
        for (StructPollfd fd : fds) {
            if (number(fd.fd) >= MediaLibrary.FIRST_SOCKET) {
                media++;
                fd.revents = 0;
            }
        }
        if (media == 0) {
            return (Integer) next("poll", new Class<?>[] {StructPollfd[].class, int.class}, fds, timeoutMs);
        }
        long deadline = System.currentTimeMillis() + Math.max(timeoutMs, 0);
        do {
            for (StructPollfd fd : fds) {
                int number = number(fd.fd);
                // Unlike the real poll, a zero timeout still waits about 10 ms per media socket,
                // and the requested events are ignored, so only POLLIN is reported.
                if (number >= MediaLibrary.FIRST_SOCKET && receive(number, 10)) {
                    fd.revents = (short) OsConstants.POLLIN;
                    ready++;
                }
            }
        } while (ready == 0 && (timeoutMs < 0 || System.currentTimeMillis() < deadline));
        return ready;
    }

    @Implementation
    protected int read(FileDescriptor fd, byte[] bytes, int offset, int count)
            throws ErrnoException, java.io.InterruptedIOException {
        int number = number(fd);
        if (number < MediaLibrary.FIRST_SOCKET) {
            return (Integer) next("read", new Class<?>[] {FileDescriptor.class, byte[].class, int.class, int.class},
                    fd, bytes, offset, count);
        }
        while (!pending.containsKey(number)) {
            if (MediaLibrary.socket(number) == null || MediaLibrary.socket(number).isClosed()) {
                throw new ErrnoException("read", OsConstants.EBADF);
            }
            receive(number, 200);
        }
        DatagramPacket packet = pending.remove(number);
        int length = Math.min(count, packet.getLength());
        System.arraycopy(packet.getData(), packet.getOffset(), bytes, offset, length);
        return length;
    }

    @Implementation
    protected int write(FileDescriptor fd, byte[] bytes, int offset, int count)
            throws ErrnoException, java.io.InterruptedIOException {
        int number = number(fd);
        if (number < MediaLibrary.FIRST_SOCKET) {
            return (Integer) next("write", new Class<?>[] {FileDescriptor.class, byte[].class, int.class, int.class},
                    fd, bytes, offset, count);
        }
        DatagramSocket socket = MediaLibrary.socket(number);
        try {
            if (socket == null) {
                throw new IOException("closed");
            }
            socket.send(new DatagramPacket(bytes, offset, count));
            return count;
        } catch (IOException e) {
            // Every send failure becomes EBADF, where the real write gives the failure's own
            // errno.
            throw new ErrnoException("write", OsConstants.EBADF);
        }
    }

    /** Waits up to timeoutMs for a datagram on the socket; true when one is pending. A closed socket waits in vain. */
    static boolean receive(int number, int timeoutMs) {
        if (pending.containsKey(number)) {
            return true;
        }
        DatagramSocket socket = MediaLibrary.socket(number);
        try {
            if (socket == null || socket.isClosed()) {
                Thread.sleep(timeoutMs);
                return false;
            }
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            synchronized (socket) {
                socket.setSoTimeout(Math.max(timeoutMs, 1));
                socket.receive(packet);
            }
            pending.put(number, packet);
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /** The descriptor's number (java.io.FileDescriptor's field "fd") */
    static int number(FileDescriptor fd) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return fd == null ? -1 : field.getInt(fd);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /** The same call on the Os this one forwards to */
    Object next(String name, Class<?>[] types, Object... args) throws ErrnoException {
        try {
            Field os = Class.forName("libcore.io.ForwardingOs", false, realOs.getClass().getClassLoader())
                    .getDeclaredField("os");
            os.setAccessible(true);
            Object next = os.get(realOs);
            Method method = next.getClass().getMethod(name, types);
            return method.invoke(next, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ErrnoException) {
                throw (ErrnoException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
