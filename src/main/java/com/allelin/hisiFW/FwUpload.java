/*
 * Uploads a firmware file to the camera over one TCP connection on a background thread. run()
 * first builds FwInfo, then connects to HOST on PORT, writes the header, and reads one reply. It
 * goes on only if that reply starts with the file's name, and then streams the file while
 * reporting progress through ProgressBack. Event.onFwUploadFinish gets null on success or the
 * Exception that stopped the upload, and both callbacks run on the worker thread, not the
 * caller's.
 */
package com.allelin.hisiFW;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FwUpload implements Runnable {


    private static final String HOST=com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST;
    private static final int PORT=0x1f90;
    /**
     * Applies only to connect(); no read timeout is set, so in.read blocks until the camera
     * replies or closes the connection.
     */
    private static final int TIME_OUT=5000;
    private Context context;
    private String filePath;

    private Event event;
    private FwUpload.ProgressBack progressBack;
    public interface ProgressBack {
        void progress(float progress);
        void finish();
    }
    public interface Event {
        void onFwUploadFinish(Exception exception);
    }

    public void setProgressBack(ProgressBack progressBack) {
        this.progressBack = progressBack;
    }
    private void log(String msg) {
        Log.d("yunqi_debug", "log: " + msg);
    }

    public FwUpload(Context context, String filePath, Event event) {
        // The application context is kept, so this object does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.filePath = filePath;
        this.event = event;
    }

    /**
     * Each call starts a separate thread and nothing tracks a running upload, so two calls run two
     * uploads at once against the same callbacks.
     */
    public void upload() {
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {

        FwInfo fwInfo = null;

        try {
            fwInfo = new FwInfo(context, filePath);
            Log.d("yunqi_debug", "run: "+filePath);
        } catch (Exception e) {
            e.printStackTrace();
            // This catch sees the failure to open the file; read errors inside FwInfo are
            // swallowed, so the upload goes on with whatever size and md5 it holds.
            finishCall(e);
            return;
        }

        log("md5>" + fwInfo.getMd5());

        Socket socket = null;
        InputStream inputStream = null;
        Exception exception = null;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(HOST, PORT), TIME_OUT);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            //发送固件信息
            out.write(fwInfo.getInfo());
            out.flush();
            log("发送固件信息成功");

            //准备状态
            byte[] buffer = new byte[256];
            // One read takes whatever the camera has sent so far, up to 256 bytes; -1 or 0 ends
            // with an error, and the return still runs the finally block.
            int len = in.read(buffer);
            if (len <= 0) {
                log("读准备状态失败");
                exception = new IllegalStateException("固件>>>读准备状态失败");
                return;
            }
            log("读准备状态成功");
            // trim removes every char up to U+0020 at both ends, NUL padding included.
            String readyInfo = new String(buffer, 0, len, "utf-8").trim();
            if (TextUtils.isEmpty(readyInfo)) {
                log("解析准备信息失败");
                exception = new IllegalStateException("固件>>>解析准备信息失败");
                return;
            }
            log("解析准备信息成功>>>" + readyInfo);
            String name = fwInfo.getName();
            // For firmware.bin, a reply "firmware.bin ok" passes; any reply not starting with that
            // exact name, case included, becomes the error message.
            if (!readyInfo.startsWith(name)) {
                log("没有能够上传固件");
                exception = new IllegalStateException("firmware upload refused by the camera: " + readyInfo);
                return;
            }
            log("开始上传固件>>>");
            inputStream = new FileInputStream(filePath);
            // available() of the freshly opened stream serves as the total; for a 12288-byte file
            // in 5120-byte chunks, progress goes 0.4167, 0.8333, 1.0.
            int available = inputStream.available();
            byte[] fileBuffer = new byte[5 * 1024];
            int readCount;
            int lenCount = 0;
            while ((readCount = inputStream.read(fileBuffer)) > 0) {
                lenCount += readCount;
                out.write(fileBuffer, 0, readCount);
                // Multiplying by 1.0 avoids int division, which would give 0 until the last chunk.
                float progress = (float) (lenCount * 1.0 / available);
                if (progressBack != null) progressBack.progress(progress);
            }
            // Runs after the last chunk is written but before flush, and is skipped if a write
            // throws.
            if (progressBack != null) progressBack.finish();
            Log.d("yunqi_debug", "lenCount: " + lenCount);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        } finally {
            closeStream(inputStream);
            // Each shutdown and the close sit in separate try blocks, so one failing step does not
            // stop the ones after it.
            if (socket != null) {
                try {
                    socket.shutdownInput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    socket.shutdownOutput();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reports once: null on success, else the failure set above.
            finishCall(exception);
        }
    }

    private void finishCall(Exception exception) {
        if(event != null) {
            event.onFwUploadFinish(exception);
        }
    }

    private void closeStream(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
