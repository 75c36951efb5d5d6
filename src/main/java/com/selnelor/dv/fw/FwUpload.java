/*
 * Sends a firmware file to the camera host over TCP on a background thread and reports the outcome
 * through an Event callback. upload starts run, which builds a FwInfo for the file, connects with
 * a timeout, writes the info buffer, and reads one reply. Only when the trimmed reply starts with
 * the file name does run stream the file's bytes on the same socket; otherwise it stops. Every
 * path through run calls finishCall exactly once, either right after FwInfo fails or from the
 * finally block after the file and socket are closed.
 */
package com.selnelor.dv.fw;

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
import java.net.SocketAddress;

public class FwUpload implements Runnable {

    private static final String HOST = com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST;

    private static final int PORT = 8080;

    /**
     * In milliseconds, this is used only for connect. No read timeout is set, so in.read can block
     * until the host replies or closes the connection.
     */
    private static final int TIME_OUT = 5000;

    /**
     * 升级文件对象
     */
    private String filePath;

    private Context context;

    private Event event;

    private void log(String str) {

        Log.d("yunqi_debug", "log: " + str);
    }

    @Override
    public void run() {

        FwInfo fwInfo;

        try {

            // FwInfo reads and hashes the whole file here. A missing file throws, and run reports
            // it through finishCall without ever opening a socket.
            fwInfo = new FwInfo(context, filePath);
            Log.d("yunqi_debug", "run: "+ filePath);

        } catch (Exception e) {

            e.printStackTrace();

            finishCall(e);

            return;
        }

        log("md5>" + fwInfo.getMd5());

        Socket socket = null;
        InputStream in = null;
        OutputStream out = null;
        FileInputStream inputStream = null;
        // 上传过程中捕获的异常，结束时回调
        Exception exception = null;

        try {

            socket = new Socket();

            SocketAddress remoteAddr = new InetSocketAddress(HOST, PORT);

            socket.connect(remoteAddr, TIME_OUT);

            in = socket.getInputStream();
            out = socket.getOutputStream();

            out.write(fwInfo.getInfo());
            out.flush();

            log("发送固件信息成功");

            byte[] buf = new byte[256];

            // A single read takes whatever has arrived so far, up to 256 bytes. -1 means the host
            // closed the connection, and 0 cannot occur with a non-empty buffer.
            int len = in.read(buf);

            if(len <= 0) {

                log("读准备状态失败");
                exception = new IllegalStateException("固件>>>读准备状态失败");
                // A return inside try still runs finally, which closes everything and passes this
                // exception to finishCall.
                return;
            }else {

                log("读准备状态成功");
            }

            // trim drops surrounding whitespace, such as a trailing newline, before both the empty
            // check and the name-prefix test.
            String readyInfo = new String(buf, 0, len, "utf-8").trim();

            if(TextUtils.isEmpty(readyInfo)){


                log("解析准备信息失败");

                exception = new IllegalStateException("固件>>>解析准备信息失败");
                return;

            }else {

                log("解析准备信息成功>>>" + readyInfo);
            }

            //如果 读准备状态以 固件名开头 说明可上传 否则 提示不能上传
            if(readyInfo.startsWith(fwInfo.getName())){

                log("开始上传固件>>>");

                // The file is opened again because the stream FwInfo used was consumed and closed
                // by readSizeAndMd5.
                inputStream = new FileInputStream(filePath);

                byte[] bytes = new byte[1024*5];

                int lenCount = 0;
                int readCount = 0;
                // The file is copied in 5120-byte chunks, writing only readCount bytes each pass.
                // The total is logged so it can be compared with the size sent in the info buffer.
                while ((readCount = inputStream.read(bytes)) > 0){

                    lenCount += readCount;
                    out.write(bytes, 0, readCount);
                }

                Log.d("yunqi_debug", "lenCount: " + lenCount);

                out.flush();

                log("上传固件>>>成功");

            }else {

                // Returning here leaves exception null, so finishCall receives null, as it does
                // after a completed upload.
                log("没有能够上传固件");

                return;
            }


        } catch (Exception e) {

            e.printStackTrace();

            exception = e;

        } finally {

            closeStream(inputStream);

            if (socket != null) {

                try {
                    // Each shutdown has its own try so the close below still runs if one throws,
                    // for example when connect failed and the socket is not connected.
                    socket.shutdownInput();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {
                    socket.shutdownOutput();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                closeStream(socket);
            }

            // exception is still null here unless the try block threw or the ready reply failed.
            finishCall(exception);
        }
    }

    private void finishCall(Exception e) {

        if(event != null){

            // When started through upload, this runs on the worker thread, so a listener that
            // touches views has to post back to the main thread.
            event.onFwUploadFinish(e);
        }
    }

    private void closeStream(Closeable closeable) {

        if (closeable == null) {

            return;
        }

        try {

            closeable.close();

        } catch (IOException e) {

            e.printStackTrace();
        }
    }




    public FwUpload(Context context, String filePath, Event event) {

        // Keeping only the application context means the caller's Activity is not held while the
        // thread runs.
        this.context = context.getApplicationContext();

        this.filePath = filePath;

        this.event = event;
    }

    public void upload() {

        // Each call starts a new thread over the same instance and fields. Nothing is reset, so
        // calling again uploads the same file again.
        new Thread(this).start();
    }

    public interface Event {

       void onFwUploadFinish(Exception e);
    }
}
