/*
 * A process-wide singleton opens its socket only when first needed. One daemon receiver thread
 * takes announced transfers in arrival order, streams each into a temp file, then moves it to the
 * caller's path or parks it in unclaimed. The incoming list's monitor guards that list, unclaimed,
 * current and each Transfer's localPath and startReported; announceIncoming, getFileAsync,
 * cancelGetFile and disConnect all meet there, while the socket has its own lock. Events reach the
 * current listener through dispatch on whichever worker thread produced them. A read error drops
 * the socket together with every queued transfer.
 */
package com.ralvelix.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;

import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.CmdChannelWIFI;
import com.ralvelix.socket.IChannelListener;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Data channel to an Amba camera (TCP 8787, raw bytes). The command channel announces each file
 * the camera is about to send (GET_FILE, GET_THUMB replies carry its size); this model reads those
 * bytes in order and saves each under the local path a caller gave with getFileAsync, reporting
 * start (512), progress in percent (513) and the finished local path (514). Bytes nobody asked for
 * are read into a temporary file, so the stream stays in step, and handed over if a caller asks for
 * them later. putFile sends a local file after the camera accepted PUT_FILE (515, 516, 517).
 */
public class AmbaDataModel {
    private static final String TAG = "AmbaDataModel";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    /**
     * Also caps each socket read, so progress can be reported at most once per 32 KiB chunk.
     */
    private static final int BUFFER_SIZE = 32 * 1024;
    /** Finished transfers nobody claimed yet that are kept for a late getFileAsync. */
    private static final int MAX_UNCLAIMED = 4;

    /**
     * Read and written only under the class lock. disConnect clears it, so the next getInstance
     * builds a fresh instance that can use a new ip and port.
     */
    private static AmbaDataModel ambaDataModel;

    private final String ip;
    private final int port;
    /**
     * Volatile so dispatch on worker threads sees a listener replaced by getInstance.
     */
    private volatile IChannelListener listener;

    /**
     * Written only under socketLock; volatile so reads outside the lock see the latest socket.
     */
    private volatile Socket socket;
    private final Object socketLock = new Object();

    /** Transfers announced by the command channel and not yet fully read, oldest first. */
    private final LinkedList<Transfer> incoming = new LinkedList<>();
    /** Fully read transfers that no caller has claimed, oldest first. */
    private final LinkedList<Transfer> unclaimed = new LinkedList<>();
    /**
     * The transfer the receiver is reading, guarded by the incoming monitor. getFileAsync uses it
     * to decide who sends the start event, and cancelGetFile uses it to tell the camera what to
     * stop.
     */
    private Transfer current;
    private Thread receiver;
    /**
     * Set only by disConnect and never reset, so this instance cannot receive again; getInstance
     * must create a new one.
     */
    private volatile boolean closed;

    /**
     * localPath stays null until a caller claims the transfer. tempFile belongs to the transfer
     * until it is moved or deleted. startReported makes event 512 go out once. cancelled hides the
     * transfer from findUnclaimed.
     */
    private static class Transfer {
        final String remotePath;
        final long size;
        String localPath;
        File tempFile;
        long received;
        boolean cancelled;
        boolean startReported;

        Transfer(String remotePath, long size) {
            this.remotePath = remotePath;
            this.size = size;
        }
    }

    private AmbaDataModel(String ip, int port, IChannelListener listener) {
        this.ip = ip;
        this.port = port;
        this.listener = listener;
    }

    /**
     * The ip and port are used when the instance is first created; later calls only replace the
     * listener.
     */
    public static synchronized AmbaDataModel getInstance(String ip, int port, IChannelListener listener) {
        if (ambaDataModel == null) {
            // A null ip falls back to CameraParmeras.baseIp; the port is used as given.
            ambaDataModel = new AmbaDataModel(ip != null ? ip : CameraParmeras.baseIp, port, listener);
        } else {
            ambaDataModel.setChannelListener(listener);
        }
        return ambaDataModel;
    }

    public static synchronized AmbaDataModel getInstance(IChannelListener listener) {
        // On an existing instance these defaults are ignored and only the listener changes.
        return getInstance(G.DEFAULTE_IP, AmbaProtocol.DATA_PORT, listener);
    }

    public void setChannelListener(IChannelListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the command channel when the camera accepted a GET_FILE or GET_THUMB: size bytes of
     * that file follow on the data connection.
     */
    public static void announceIncoming(String remotePath, long size) {
        AmbaDataModel model;
        // The static is read under the class lock and used outside it, so addIncoming never holds
        // both locks at once.
        synchronized (AmbaDataModel.class) {
            model = ambaDataModel;
        }
        if (model == null) {
            Log.d(TAG, "no data channel for " + remotePath);
            return;
        }
        model.addIncoming(new Transfer(remotePath, size));
    }

    private void addIncoming(Transfer transfer) {
        synchronized (incoming) {
            incoming.add(transfer);
            // Called inside the same monitor, which is reentrant, so a dead receiver is replaced
            // before notifyAll wakes any waiting one.
            startReceiver();
            incoming.notifyAll();
        }
    }

    /* ------------------------------------------------------------------ connection */

    public void connect(AmbaRequestCallback callback) {
        // Connecting can block up to CONNECT_TIMEOUT_MS, so it runs on its own thread, and the
        // callback runs on that thread.
        Thread thread = new Thread(() -> {
            boolean connected = ensureConnected() != null;
            if (callback != null) {
                if (connected) {
                    callback.success();
                } else {
                    callback.failure();
                }
            }
        }, "amba-data-connect");
        thread.start();
    }

    private Socket ensureConnected() {
        synchronized (socketLock) {
            Socket current = socket;
            // isConnected stays true after the peer closes, so a dropped connection is only
            // noticed when a read or write fails.
            if (current != null && current.isConnected() && !current.isClosed()) {
                return current;
            }
            try {
                Socket newSocket = new Socket();
                newSocket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                socket = newSocket;
                return newSocket;
            } catch (IOException | IllegalArgumentException e) {
                Log.d(TAG, "connect " + ip + ":" + port + " failed: " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Closing the socket from another thread makes a blocked read in receive throw, which is how
     * cancelGetFile stops a download.
     */
    private void closeSocket() {
        synchronized (socketLock) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            socket = null;
        }
    }

    public void disConnect() {
        // Set before notifyAll so the woken receiver returns instead of taking new work.
        closed = true;
        closeSocket();
        synchronized (incoming) {
            for (Transfer transfer : unclaimed) {
                deleteTemp(transfer);
            }
            unclaimed.clear();
            incoming.clear();
            incoming.notifyAll();
        }
        synchronized (AmbaDataModel.class) {
            // Clears the static only if it still refers to this instance.
            if (ambaDataModel == this) {
                ambaDataModel = null;
            }
        }
    }

    /* ------------------------------------------------------------------ receiving */

    /**
     * Saves the next announced file (the oldest one not yet claimed, preferring one of this size)
     * at localPath.
     */
    public void getFileAsync(String localPath, long size) {
        // With unclaimed transfers A (size 100) then B (size 200) queued, getFileAsync(p, 200)
        // claims B; a later getFileAsync(q, 50) finds no size match and takes A as the oldest.
        Transfer finished = null;
        synchronized (incoming) {
            Transfer target = findUnclaimed(incoming, size);
            if (target != null) {
                target.localPath = localPath;
                // If the receiver began this transfer before the claim, receive saw no localPath
                // and skipped event 512, so it is sent here. Progress then follows from the next
                // chunk read.
                if (target == current && !target.startReported) {
                    target.startReported = true;
                    dispatch(AmbaProtocol.DATA_EVENT_GET_START, localPath);
                }
                startReceiver();
                return;
            }
            // A transfer that finished before its claim is handed over from its temp file on a
            // separate thread, so the caller is not blocked by a possible copy.
            finished = findUnclaimed(unclaimed, size);
            if (finished != null) {
                unclaimed.remove(finished);
                finished.localPath = localPath;
            }
        }
        if (finished == null) {
            Log.d(TAG, "getFileAsync: nothing announced for " + localPath);
            return;
        }
        Transfer done = finished;
        new Thread(() -> {
            // Sends the same 512, 513 (100), 514 sequence as a live download; if the move fails,
            // no finish event is sent.
            dispatch(AmbaProtocol.DATA_EVENT_GET_START, localPath);
            if (moveTemp(done, localPath)) {
                dispatch(AmbaProtocol.DATA_EVENT_GET_PROGRESS, 100);
                dispatch(AmbaProtocol.DATA_EVENT_GET_FINISH, localPath);
            }
        }, "amba-data-handover").start();
    }

    private static Transfer findUnclaimed(LinkedList<Transfer> list, long size) {
        Transfer first = null;
        for (Transfer transfer : list) {
            // Claimed and cancelled transfers are skipped. An exact size match wins; otherwise the
            // oldest remaining one is returned, or null.
            if (transfer.localPath != null || transfer.cancelled) {
                continue;
            }
            if (transfer.size == size) {
                return transfer;
            }
            if (first == null) {
                first = transfer;
            }
        }
        return first;
    }

    /**
     * Stops the download in progress: the camera is told to stop, the data connection is dropped
     * (with any queued transfers) and opened again for the next transfer.
     */
    public void cancelGetFile() {
        Transfer cancelled;
        synchronized (incoming) {
            cancelled = current;
            if (cancelled != null) {
                cancelled.cancelled = true;
            }
            for (Transfer transfer : incoming) {
                transfer.cancelled = true;
            }
            // Queued transfers are dropped with the current one, because the socket is closed
            // next.
            incoming.clear();
        }
        // The receiver's read then throws, and its catch deletes the temp file. The next announced
        // transfer opens a new connection through ensureConnected.
        closeSocket();
        if (cancelled != null) {
            String path = cancelled.remotePath;
            // Copied before the thread starts, so the camera is told how many bytes had arrived at
            // the moment of cancelling.
            long received = cancelled.received;
            new Thread(() -> {
                CmdChannelWIFI channel = CmdChannelWIFI.getActiveChannel();
                if (channel != null) {
                    channel.cancelGetFile(path, received);
                }
            }, "amba-data-cancel").start();
        }
    }

    private void startReceiver() {
        synchronized (incoming) {
            // Checked under the incoming monitor, so at most one live receiver exists.
            if (receiver != null && receiver.isAlive()) {
                return;
            }
            receiver = new Thread(this::receiveLoop, "amba-data-receiver");
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    private void receiveLoop() {
        while (!closed) {
            Transfer transfer;
            synchronized (incoming) {
                // The loop absorbs spurious wakeups. An interrupt ends the thread, and
                // startReceiver can start a new one later.
                while (incoming.isEmpty() && !closed) {
                    try {
                        incoming.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (closed) {
                    return;
                }
                // The transfer stays in incoming while it is read, so getFileAsync can still claim
                // it mid-stream.
                transfer = incoming.getFirst();
                current = transfer;
            }
            receive(transfer);
            synchronized (incoming) {
                // Does nothing if receive already moved the transfer to unclaimed or the queue was
                // cleared.
                incoming.remove(transfer);
                current = null;
            }
        }
    }

    private void receive(Transfer transfer) {
        Socket dataSocket = ensureConnected();
        // Without a connection the transfer is marked cancelled and dropped by receiveLoop; the
        // next transfer tries to connect again.
        if (dataSocket == null) {
            transfer.cancelled = true;
            return;
        }
        String localPath;
        boolean reportStart;
        synchronized (incoming) {
            localPath = transfer.localPath;
            reportStart = localPath != null && !transfer.startReported;
            // Set under the monitor, so getFileAsync and receive never both send event 512 for one
            // transfer.
            transfer.startReported |= reportStart;
        }
        if (reportStart) {
            dispatch(AmbaProtocol.DATA_EVENT_GET_START, localPath);
        }
        File tempFile;
        try {
            // If no temp file can be made, the socket is closed, so this transfer's unread bytes
            // cannot be taken as the start of the next one.
            tempFile = File.createTempFile("amba", ".part");
        } catch (IOException e) {
            Log.d(TAG, "no temporary file: " + e.getMessage());
            closeSocket();
            return;
        }
        transfer.tempFile = tempFile;
        int lastPercent = -1;
        try (OutputStream out = new FileOutputStream(tempFile)) {
            InputStream in = dataSocket.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            while (transfer.received < transfer.size) {
                // Never reads past this file's end into the next one's bytes: with size 40000 and
                // 32768 received, wanted is 7232.
                int wanted = (int) Math.min(buffer.length, transfer.size - transfer.received);
                int read = in.read(buffer, 0, wanted);
                if (read < 0) {
                    throw new IOException("data connection closed");
                }
                out.write(buffer, 0, read);
                transfer.received += read;
                synchronized (incoming) {
                    // Read again after every chunk, so a claim made mid-download starts getting
                    // progress events.
                    localPath = transfer.localPath;
                }
                // With size 1000 and 333 received this gives 33. Only changed values go out, so a
                // transfer reports at most 101 progress events. For size 0 the loop never runs and
                // this division is never reached.
                int percent = (int) (transfer.received * 100 / transfer.size);
                if (localPath != null && percent != lastPercent) {
                    lastPercent = percent;
                    dispatch(AmbaProtocol.DATA_EVENT_GET_PROGRESS, percent);
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "receive " + transfer.remotePath + " stopped: " + e.getMessage());
            deleteTemp(transfer);
            closeSocket();
            synchronized (incoming) {
                // The camera drops every transfer of a closed connection.
                for (Transfer queued : incoming) {
                    queued.cancelled = true;
                }
                incoming.clear();
            }
            return;
        }
        synchronized (incoming) {
            localPath = transfer.localPath;
            // Nobody claimed the transfer, so it is parked with its temp file. When a fifth one
            // arrives, the oldest is evicted and its temp file deleted.
            if (localPath == null) {
                incoming.remove(transfer);
                unclaimed.add(transfer);
                while (unclaimed.size() > MAX_UNCLAIMED) {
                    deleteTemp(unclaimed.removeFirst());
                }
                return;
            }
        }
        if (moveTemp(transfer, localPath)) {
            // A zero-byte transfer skipped the read loop, so 100% is sent here to keep the event
            // sequence complete.
            if (transfer.size == 0) {
                dispatch(AmbaProtocol.DATA_EVENT_GET_PROGRESS, 100);
            }
            dispatch(AmbaProtocol.DATA_EVENT_GET_FINISH, localPath);
        }
    }

    /**
     * Parent folders are created first. A rename is tried, and if it fails the bytes are copied.
     * Returns false when there is no temp file or the copy fails.
     */
    private boolean moveTemp(Transfer transfer, String localPath) {
        File target = new File(localPath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (transfer.tempFile == null) {
            return false;
        }
        // An existing file at the target is deleted first, so a rename cannot fail because the
        // target already exists.
        if (target.exists()) {
            target.delete();
        }
        if (transfer.tempFile.renameTo(target)) {
            transfer.tempFile = null;
            return true;
        }
        try (InputStream in = new FileInputStream(transfer.tempFile);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.d(TAG, "cannot save " + localPath + ": " + e.getMessage());
            return false;
        } finally {
            // The temp file is deleted after the copy whether it worked or not, so a failed copy
            // loses the data.
            deleteTemp(transfer);
        }
        return true;
    }

    private static void deleteTemp(Transfer transfer) {
        if (transfer.tempFile != null) {
            transfer.tempFile.delete();
            transfer.tempFile = null;
        }
    }

    /* ------------------------------------------------------------------ sending */

    /**
     * Sends a local file (path or content uri) after the camera accepted PUT_FILE.
     */
    public void putFile(Context context, String localPath) {
        // Runs on its own thread; all put events are dispatched from that thread.
        new Thread(() -> send(context, localPath), "amba-data-put").start();
    }

    private void send(Context context, String localPath) {
        Socket dataSocket = ensureConnected();
        if (dataSocket == null) {
            return;
        }
        long total;
        InputStream in = null;
        try {
            // For a content uri the size comes from its asset descriptor, and 0 means unknown.
            if (localPath.startsWith("content:")) {
                in = context.getContentResolver().openInputStream(Uri.parse(localPath));
                total = in == null ? 0 : contentLength(context, Uri.parse(localPath));
            } else {
                File file = new File(localPath);
                total = file.length();
                in = new FileInputStream(file);
            }
            // When the resolver returns no stream, nothing is sent and no event goes out.
            if (in == null) {
                return;
            }
            dispatch(AmbaProtocol.DATA_EVENT_PUT_START, localPath);
            OutputStream out = dataSocket.getOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            long sent = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                sent += read;
                // With total 1000 and 500 sent this gives 50; min caps it at 100 if the source
                // grew. With total 0, every chunk reports 100.
                int percent = total > 0 ? (int) Math.min(100, sent * 100 / total) : 100;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    dispatch(AmbaProtocol.DATA_EVENT_PUT_PROGRESS, percent);
                }
            }
            out.flush();
            dispatch(AmbaProtocol.DATA_EVENT_PUT_FINISH, localPath);
        } catch (IOException e) {
            Log.d(TAG, "put " + localPath + " failed: " + e.getMessage());
            // On failure the socket is closed and no finish event is sent; the next transfer
            // reconnects.
            closeSocket();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static long contentLength(Context context, Uri uri) {
        try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            // getLength returns a negative value when the length is unknown, and Math.max maps it
            // to 0.
            return afd == null ? 0 : Math.max(0, afd.getLength());
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private void dispatch(int event, Object data, String... params) {
        // The listener is read once, so a replacement made during a call does not split one event.
        // Runtime exceptions from the listener are logged, so they cannot end the receiver thread.
        IChannelListener current = listener;
        if (current == null) {
            return;
        }
        try {
            current.onChannelEvent(event, data, params);
        } catch (RuntimeException e) {
            Log.e(TAG, "listener failed on event " + event, e);
        }
    }
}
