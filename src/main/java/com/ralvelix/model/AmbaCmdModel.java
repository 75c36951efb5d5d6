/*
 * Queues commands for the camera's Wi-Fi command channel through one lazily created, process-wide
 * instance. That instance owns a CmdChannelWIFI and shares a static single-thread executor, so
 * queued commands run one at a time, in submission order, off the caller's thread. Each queued
 * method maps its channel call's boolean result to callback.success() or callback.failure() on the
 * worker thread and skips a null callback. startSession is the only method that calls connect.
 * disConnect stops the worker, closes the channel and clears the singleton, so the next
 * getInstance builds a fresh pair.
 */
package com.ralvelix.model;

import static com.ralvelix.AmbaConstant.AMBA_CMD_PORT;

import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.CmdChannelWIFI;
import com.ralvelix.socket.IChannelListener;
import com.selnelor.dv.biz.G;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AmbaCmdModel {
    /**
     * volatile, so the unlocked first read in getInstance sees either null or a fully built
     * instance.
     */
    private static volatile AmbaCmdModel ambaCmdModel;
    /**
     * Static and recreated with each new instance. Every command method submits here, so commands
     * never overlap and run in the order they were queued.
     */
    private static volatile ExecutorService worker;
    private CmdChannelWIFI cmdChannelWIFI;

    private AmbaCmdModel(String serverip, int port, IChannelListener listener) {
        cmdChannelWIFI = new CmdChannelWIFI(listener);
        cmdChannelWIFI.setIP(serverip, port);
    }

    /**
     * Double-checked locking: the outer read skips the lock once the instance exists, and the
     * inner re-read stops two racing callers from each building one. serverip and port matter only
     * at that first creation; a later call with a different address still returns the channel
     * bound to the first one.
     */
    public static AmbaCmdModel getInstance(String serverip, int port, IChannelListener listener) {
        AmbaCmdModel instance = ambaCmdModel;
        if (instance == null) {
            synchronized (AmbaCmdModel.class) {
                instance = ambaCmdModel;
                if (instance == null) {
                    // The worker is assigned before the instance is published through the volatile
                    // field, so any thread that sees the instance also sees its worker.
                    worker = Executors.newSingleThreadExecutor();
                    instance = new AmbaCmdModel(serverip, port, listener);
                    ambaCmdModel = instance;
                }
            }
        }
        // The listener is swapped on every call, so the most recent caller receives channel
        // events.
        instance.setChannelListener(listener);
        return instance;
    }

    /**
     * Same lazy creation using G.DEFAULTE_IP and AMBA_CMD_PORT, but when no instance exists and
     * that IP is null it builds nothing and returns null, so callers must check the result.
     */
    public static AmbaCmdModel getInstance(IChannelListener listener) {
        AmbaCmdModel instance = ambaCmdModel;
        if (instance == null) {
            synchronized (AmbaCmdModel.class) {
                instance = ambaCmdModel;
                if (instance == null && G.DEFAULTE_IP != null) {
                    worker = Executors.newSingleThreadExecutor();
                    instance = new AmbaCmdModel(G.DEFAULTE_IP, AMBA_CMD_PORT, listener);
                    ambaCmdModel = instance;
                }
            }
        }
        if (instance != null) {
            instance.setChannelListener(listener);
        }
        return instance;
    }


    /**
     * shutdownNow interrupts the running command and drops queued ones without running them, so
     * their callbacks are never called. Holding the class lock keeps a concurrent getInstance from
     * publishing a new instance partway through. Afterwards, take a fresh reference from
     * getInstance instead of reusing this one.
     */
    public void disConnect() {
        synchronized (AmbaCmdModel.class) {
            if (worker != null) {
                worker.shutdownNow();
            }
            if (cmdChannelWIFI != null) {
                cmdChannelWIFI.disConnect();
            }
            ambaCmdModel = null;
        }
    }

    /**
     * Runs reConnect on the caller's thread rather than the worker, so it is not ordered with
     * queued commands.
     */
    public void reLoad() {
        cmdChannelWIFI.reConnect();
    }

    /**
     * Also runs on the caller's thread; both getInstance overloads call it on each lookup that
     * returns an instance.
     */
    public void setChannelListener(IChannelListener listener) {
        cmdChannelWIFI.setmListener(listener);
    }


    /**
     * connect and then startSession run in that order on the worker. failure is reported if either
     * returns false, and the early return after success keeps failure from also firing.
     */
    public void startSession(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.connect()) {
                if (cmdChannelWIFI.startSession()) {
                    if (callback != null) {
                        callback.success();
                    }
                    return;
                }
            }
            if (callback != null) {
                callback.failure();
            }
        });
    }


    /**
     * Callbacks from here and every command below run on the worker thread, so UI work inside them
     * has to be posted to the main thread.
     */
    public void stopSession(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.stopSession()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void getDeviceInfo(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.getDeviceInfo()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void getAllWorkMode(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetAllWorkMode()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * Like its neighbours, this method takes no argument, and the channel's boolean alone decides
     * which callback fires.
     */
    public void getCurWorkMode(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetCurWorkMode()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * mode is forwarded unchanged; nothing here checks it against the modes returned by
     * getAllWorkMode.
     */
    public void setCurWorkMode(String mode, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuSetCurWorkMode(mode)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void takePhoto(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.takePhoto()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }


    public void stopPhoto(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.stopPhoto()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }


    public void record_start(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.startRecord()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void record_stop(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.stopRecord()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void getSystemWorkState(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetSystemWorkState()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void getSDState(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetSdState()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * menu goes straight to the channel. success() carries no payload, only the outcome.
     */
    public void getPrimaryMenuItem(String menu, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetPrimaryMenuItem(menu)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void getFileCount(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetFileCount()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * 获得文件详细信息列表
     */
    public void getFileInfoList(int start, int end, AmbaRequestCallback callback) {
        // start and end are passed as given; no range or order check happens here, so the
        // channel's boolean alone decides success.
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetFileInfoList(start, end)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * 获得文件路径列表
     */
    public void getFileList(int start, int end, AmbaRequestCallback callback) {
        // Same range forwarding as getFileInfoList, but the channel call requests the path list.
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetFilePathList(start, end)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * 获取文件对象的详细信息
     */
    public void getFileInfo(String option, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetFileInfo(option)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * filePath goes to the channel untouched, and the callback reports only whether the request
     * succeeded, not any file data.
     */
    public void getFile(String filePath, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.getFile(filePath)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void setClientInfo(String phoneIp, AmbaRequestCallback callback) {
        worker.execute(() -> {
            // The transport argument is fixed to "TCP"; only the phone's IP comes from the caller.
            if (cmdChannelWIFI.setClntInfo("TCP", phoneIp)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void deleteFile(String path, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuDeleteFile(path)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * media_type is an int forwarded without validation.
     */
    public void deleteAllTypeFile(int media_type, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuDeleteAllTypeFile(media_type)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * No parsing or formatting happens here, so the caller must supply time already in the form
     * the channel sends.
     */
    public void syncSystemTime(String time, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuSyncSystemTime(time)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void getSecondMenuItem(String menu, String item, AmbaRequestCallback callback) {
        worker.execute(() -> {
            // menu and item are passed in that order to the channel.
            if (cmdChannelWIFI.xtuSyncGetSecondMenuItem(menu, item)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    @Deprecated
    public void resetVF(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.resetViewfinder()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * 停止VF
     */
    @Deprecated
    public void stopVF(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.stopViewfinder()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }


    /**
     * menu, item and value reach the channel in that order; the callback says only whether the set
     * succeeded.
     */
    public void setCurParameter(String menu, String item, String value, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuSetCurParameter(menu, item, value)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void formatSD(AmbaRequestCallback callback) {
        worker.execute(() -> {
            // The drive argument is fixed to "C:", so every call targets that one drive.
            if (cmdChannelWIFI.formatSD("C:")) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * The path, md5 and size are forwarded unchanged to the channel upload.
     */
    public void putFile(String path, String md5, long size, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.putFile(path, md5, size)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * Queued like every other command, so it runs only after everything submitted before it has
     * finished.
     */
    public void resetFactory(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuResetFactory()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void getBatteryInfo(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuGetBatteryInfo()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * exifSel is forwarded untouched together with the path.
     */
    public void getThumb(String filePath, String exifSel, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.getThumb(filePath, exifSel)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    public void getWifiSetting(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.getAmbaWifiSettings()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * ssid and password go to the channel unchanged; nothing here checks their length or
     * emptiness.
     */
    public void setWifiSetting(String ssid, String password, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.setWifiSettings(ssid, password)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

    /**
     * sentSize is an int, so it holds at most Integer.MAX_VALUE, unlike the long size that putFile
     * accepts.
     */
    public void cancelPutFile(String filePath, int sentSize, AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.cancelPutFile(filePath, sentSize)) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }


    /**
     * Takes no arguments; the channel call's boolean alone selects success or failure.
     */
    public void qsAddTime(AmbaRequestCallback callback) {
        worker.execute(() -> {
            if (cmdChannelWIFI.xtuQSAddTime()) {
                if (callback != null) {
                    callback.success();
                }
            } else {
                if (callback != null) {
                    callback.failure();
                }
            }
        });
    }

}
