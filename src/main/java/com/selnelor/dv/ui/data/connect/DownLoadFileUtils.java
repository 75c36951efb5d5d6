package com.selnelor.dv.ui.data.connect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selnelor.dv.ui.data.model.MessageCMD;
import com.selnelor.dv.ui.data.model.MessageFileInfor;
import com.selnelor.dv.ui.data.model.RegisterDeviceToServer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class DownLoadFileUtils {
    private static DownLoadFileUtils instance;
    private Socket socket;
    private InputStream socketReader;
    private OutputStream socketWriter;
    private String IP = com.selnelor.dv.ui.config.CameraParmeras.CAMERA_HOST;
    private int port = 8080;
    private BufferedReader br;
    private File file;
    /**
     * volatile so that a clear from disConnect on another thread is seen by the download loop;
     * reset to true for each new request.
     */
    private volatile boolean keepDownloading = true;
    private String savePath;
    public OnDownloadProgressListener mOnDownloadProgressListener;

    /**
     * Static and overwritten by every getInstance call, so the most recent Context is used for the
     * media-scan broadcast.
     */
    private static Context mContext;

    public static DownLoadFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadFileUtils();
        }
        mContext = context;
        return instance;
    }

    private DownLoadFileUtils() {
    }


    public void setDownloadProgressListener(OnDownloadProgressListener downloadProgressListener) {
        mOnDownloadProgressListener = downloadProgressListener;
    }




    public void createConnection(final String remotePath, final String path) {
        Log.d("downloader123456", "run:  -----------------  连接 ");
        savePath = path;
        final String devicePath = remotePath.replace("http://" + IP + "/","");
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    socket = new Socket(IP, port);
                    socketWriter = socket.getOutputStream();
                    br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
                    socket.setReceiveBufferSize(1024*1024);
                    MessageCMD mMessageCMD=new MessageCMD();
                    mMessageCMD.CMD=0;
                    mMessageCMD.DATA=devicePath;

                    mMessageCMD.DATA_LENTH=mMessageCMD.DATA.length();
                    keepDownloading = true;
                    RegisterDeviceToServer mRegisterDeviceToServer=new RegisterDeviceToServer(mMessageCMD.CMD,mMessageCMD.DATA_LENTH,mMessageCMD.DATA);
                    // The reply comes on this same socket: a fixed header first, then the file
                    // bytes.
                    socketWriter.write(mRegisterDeviceToServer.getBuf());

                    MessageFileInfor mMessageFileInfor = getDataFromSer();

                    if (null != mMessageFileInfor) {
                        downloadFile(mMessageFileInfor, this);
                    }


                } catch (IOException e) {
                    Log.d("downloader123456", "run:  --------2---------   " + e);
                    e.printStackTrace();
                } finally {
                    // Runs whether the download finished, failed or was cancelled.
                    releaseSocket();
                }
            }
        }.start();

    }

    public void releaseSocket() {

        try {
            if (null != socketWriter) {
                socketWriter.close();
            }
            if (null != socket) {
                socket.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disConnect() {
        Log.d("7653432125", "disConnect:  --------------  中断");
        if (null != socket) {
            // Only a connected socket is flagged; the socket stays open until the download thread
            // reaches releaseSocket.
            if (socket.isConnected()) {
                keepDownloading = false;
            }
        }

    }

    private void downloadFile(MessageFileInfor mMessageFileInfor, Thread mThread) {
        // 10 KB chunks; a read may fill less, so only actualReadBuf bytes are saved each pass.
        byte[] b = new byte[10*1024];
        long readBuf = 0;

        int temp = 0;
        // Expected body size taken from the header; the loop ends once this many bytes have been
        // counted.
        long toatalBuf = mMessageFileInfor.DATA_LENTH;

        Log.d("downloader123456", "run:  ------10-----------   进入线程");
        // A file left at savePath by an earlier download is removed, as each chunk is appended.
        new File(savePath).delete();
        float percent=0;
        float theLastPercent=percent;
        while (readBuf < toatalBuf) {

            try {

                // Blocks until at least one byte arrives or the peer closes; the body starts right
                // after the 72 header bytes getDataFromSer consumed from this stream.
                long actualReadBuf = socketReader.read(b);
                // 连接已关闭，不再有数据
                if (actualReadBuf < 0) {
                    break;
                }
                file = saveData(b, savePath, (int) actualReadBuf);
                // saveData returns null when writing failed, which ends the download.
                if (file == null) {
                    break;
                }

                temp += actualReadBuf;
                // temp is zeroed every pass, so this adds just the bytes read in this pass.
                readBuf += temp;

                // e.g. 10240 of 40960 bytes gives 25.0; the float is not rounded to whole
                // percents.
                percent = (float) ((readBuf * 1.0) / (toatalBuf * 1.0) * 100);


                Log.d("downloader123456846546", "downloadFile:  ---------------------    "+readBuf+"           "+toatalBuf);

                temp = 0;

                // The listener hears only when the percent changed since the previous chunk, and
                // it is called on this download thread.
                if (percent != theLastPercent) {
                    Log.d("downloader123456", "downloadFile:  -----------------------   正在下载  进度为"+percent+"%");
                    if (mOnDownloadProgressListener != null) {
                        Log.d("downloader123456789", "downloadFile:  ----------有整数变化-------------   正在下载        进度为"+percent+"%");
                        mOnDownloadProgressListener.onProgress(percent,file);
                    }
                }
                theLastPercent = percent;
                socketWriter.flush();
                // Checked after the current chunk is saved, so a cancel stops the loop on the
                // following pass and is reported as progress -1.
                if (!keepDownloading) {
                    if (mOnDownloadProgressListener != null) {
                        Log.d("downloader123456789", "downloadFile:  ----------有整数变化-------------  取消下载了");
                        mOnDownloadProgressListener.onProgress(-1,null);
                    }
                    break;
                }

            } catch (IOException e) {
                Log.d("downloader123456", "run:  ------7-----------   进入线程   " + e);
                e.printStackTrace();
                break;
            }

        }
        Log.d("downloader123456", "run:  ------9-----------   进入线程");
        // Scans only when the download was not cancelled and at least one chunk was saved. An
        // early end of stream is reported as progress -1 with a null file.
        if (keepDownloading && readBuf < toatalBuf) {
            if (mOnDownloadProgressListener != null) {
                mOnDownloadProgressListener.onProgress(-1, null);
            }
        } else if (keepDownloading && file != null) {
            Uri localUri = Uri.fromFile(file); //可为sd卡文件路径。
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
            // Uses the static Context from the latest getInstance call.
            mContext.sendBroadcast(intent);

            Log.d("41541321333333", "downloadFile:  ------------------------------     下载完成啦  存储的路径是   " + savePath);

        }
    }

    /**
     * 将接收到的数据，封装到一个文件格式的实体类
     */
    private MessageFileInfor getDataFromSer() {
        MessageFileInfor mMessageFileInfor = new MessageFileInfor();

        Log.d("downloader123456", "run:  ------a-----------   进入线程");
        try {
            // Kept in a field so that downloadFile reads the body from the same stream.
            socketReader = socket.getInputStream();

            // readFully blocks until each field is complete; an early close throws EOFException,
            // which is caught below, and no header field is set.
            DataInputStream headerReader = new DataInputStream(socketReader);
            byte[] cmdBytes = new byte[4];
            // Header layout: a 4-byte command, a 4-byte length and a 64-byte name, 72 bytes in
            // all.
            headerReader.readFully(cmdBytes, 0, 4);

            byte[] lengthBytes = new byte[4];
            headerReader.readFully(lengthBytes, 0, 4);

            byte[] nameBytes = new byte[64];
            headerReader.readFully(nameBytes, 0, 64);

            Log.d("downloader123456", "run:  ------b-----------   进入线程");

            long result = 0;
            try {
                // A size above Integer.MAX_VALUE comes back negative from bytesToInt.
                int intLength = bytesToInt(lengthBytes, 0);
                Log.d("downloader123456", "run:  ------d-----------   进入线程");
                // 按无符号数解释长度
                if (intLength < 0) {
                    // Rebuilds the unsigned value: -2 has bits 0xFFFFFFFE, >>>1 gives 2147483647
                    // and <<1 gives 4294967294, with nothing added since -2 is even; -1 gives
                    // 4294967294 plus 1, which is 4294967295.
                    result = ((long) (intLength >>> 1)) << 1;
                    if (intLength % 2 != 0) {
                        result += 1;
                    }
                } else {
                    result = 0;
                }

                // Non-negative lengths are used as they are.
                if (intLength >= 0) {
                    result = intLength;
                }

                String tempName = byteArrayToStr(nameBytes);
                int cmd = bytesToInt(cmdBytes, 0);

                mMessageFileInfor.setCMD(cmd);
                mMessageFileInfor.setDATA_LENTH(result);
                mMessageFileInfor.setDATA(tempName);

                Log.d("downloader123456", "run:  ------c-----------   进入线程");
            } catch (Exception e) {
                Log.d("downloader123456", "getDataFromSer:  ------------444------------   " + e);
                e.printStackTrace();
            }

        } catch (IOException e) {
            Log.d("downloader123456", "getDataFromSer:  -----------5555-------------   " + e);
            e.printStackTrace();
        }


        return mMessageFileInfor;
    }


    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        // Uses the platform default charset; trim also strips NUL padding, since it drops every
        // character up to U+0020 at both ends.
        String str = new String(byteArray);
        return str.trim();
    }

    public int bytesToInt(byte[] bArr, int offset) {
        // Little-endian: e.g. bytes 0x10 0x27 0x00 0x00 give 0x2710, which is 10000.
        return (bArr[offset] & 255) | ((bArr[offset + 1] & 255) << 8) | ((bArr[offset + 2] & 255) << 16) | ((bArr[offset + 3] & 255) << 24);
    }

    public File saveData(byte[] buffer, String path, int count) {
        // Sets the shared file field, which downloadFile also assigns from the return value.
        file = new File(path);
        //修改文件的修改时间
        file.setLastModified(System.currentTimeMillis());
        BufferedOutputStream bufferedOut = null;
        FileOutputStream fileOut = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened in append mode for each chunk; downloadFile removes an earlier file first.
            fileOut = new FileOutputStream(file, true);
            bufferedOut = new BufferedOutputStream(fileOut);
            bufferedOut.write(buffer, 0, count);
            bufferedOut.flush();

        } catch (Exception e) {
            e.printStackTrace();
            // null tells downloadFile to stop.
            return null;
        } finally {
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOut != null) {
                try {
                    bufferedOut.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    public interface OnDownloadProgressListener {
        /**
         * progress runs from 0 to 100 with the file written so far, or is -1 with a null file when
         * the download is cancelled or ends short.
         */
        void onProgress(float progress,File mFile);

    }

}
