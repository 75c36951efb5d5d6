/*
 * Supplies localized replacements for English UI strings from a JSON file pulled from the camera.
 * pullLanguageFile sends a get-file request on the command channel. The camera's reply arrives in
 * onChannelEvent, which starts a data-channel download to the matching local path, and the
 * finished download is parsed into languageBeans. replaceLocaleString reads that list, parsing the
 * local file itself when nothing is loaded, and picks the column for the device locale. The single
 * instance is created lazily by whichever getInstance overload runs first.
 */
package com.ralvelix.ui;

import android.text.TextUtils;
import android.util.Log;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.socket.bean.LanguageBean;
import com.ralvelix.ui.playback.AmbaPlaybackUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnelor.dv.biz.G;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * @description: 给Amba sdk返回到主页面进行的语言的string的替换
 */
public class LanguageUtil implements IChannelListener {
    /**
     * Created once; later getInstance calls return it and ignore any listener they pass.
     */
    private static LanguageUtil languageUtil;
    private AmbaCmdModel ambaCmdModel;
    private AmbaDataModel ambaDataModel;
    /**
     * Parsed language file: null until a parse succeeds, and reset to null at the start of each
     * parse.
     */
    private List<LanguageBean> languageBeans;

    public static LanguageUtil getInstance() {
        if (languageUtil == null) {
            synchronized (LanguageUtil.class) {
                if (languageUtil == null)
                    languageUtil = new LanguageUtil();
            }
        }
        return languageUtil;
    }

    /**
     * Passes the caller's listener to the models it opens; the other overload passes this
     * instance.
     */
    public static LanguageUtil getInstance(IChannelListener iChannelListener) {
        if (languageUtil == null) {
            synchronized (LanguageUtil.class) {
                if (languageUtil == null)
                    languageUtil = new LanguageUtil(iChannelListener);
            }
        }
        return languageUtil;
    }

    private LanguageUtil(IChannelListener iChannelListener) {
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, iChannelListener);
        ambaCmdModel.startSession(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {

            }
        });
        ambaDataModel = AmbaDataModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.DATA_PORT, iChannelListener);
        ambaDataModel.setChannelListener(iChannelListener);
        ambaDataModel.connect(new AmbaRequestCallback() {
            @Override
            public void success() {
                Log.d("yunqi_debug", "success: connect");
            }

            @Override
            public void failure() {
                Log.d("yunqi_debug", "failure: connect");
            }
        });
    }

    private LanguageUtil() {
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, this);
        ambaCmdModel.startSession(new AmbaRequestCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure() {

            }
        });
        ambaDataModel = AmbaDataModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.DATA_PORT, this);
        ambaDataModel.setChannelListener(this);
        ambaDataModel.connect(new AmbaRequestCallback() {
            @Override
            public void success() {
                Log.d("yunqi_debug", "success: connect");
            }

            @Override
            public void failure() {
                Log.d("yunqi_debug", "failure: connect");
            }
        });
    }

    /**
     * 先从map里面取，map为空时重新解析本地语言文件
     *
     * @param srtKey
     * @return 返回当前语言对应的值
     */
    public String replaceLocaleString(String srtKey) {
        // The map is rebuilt from languageBeans on every call, so a parse done in onChannelEvent
        // shows up on the next lookup.
        HashMap<String, LanguageBean> languageMap = getLanguageMap();
        if (languageMap == null || languageMap.size() == 0) {
            encodeLanguageFile(languageLocalPath());
            languageMap = getLanguageMap();
        }
        // Still null means the local file is missing, empty or could not be opened, and the key is
        // returned unchanged.
        if (languageMap == null)
            return srtKey;
        // A key with no entry gives a null bean. The NullPointerException it causes below is
        // caught, so the key is returned as it is.
        LanguageBean languageBean = languageMap.get(srtKey);
        String language = Locale.getDefault().getLanguage();
        String res = srtKey;
        try {
            // Example: a zh-HK device gets the zh_HK column. A zh-TW device, or a language other
            // than zh, ja and en, gets the key itself back.
            switch (language) {
                case "zh":
                    if (Locale.getDefault().getCountry().equals("CN")) {
                        res = languageBean.getZh();
                    } else if (Locale.getDefault().getCountry().equals("HK")) {
                        res = languageBean.getZh_HK();
                    }
                    break;
                case "ja":
                    res = languageBean.getJa();
                    break;
                case "en":
                    res = languageBean.getEn();
                    break;
            }
        } catch (NullPointerException nullPointerException) {
        }
        return res;
    }

    @Deprecated
    public List<LanguageBean> getLanguageBeans() {
        return languageBeans;
    }

    private HashMap<String, LanguageBean> getLanguageMap() {
        if (languageBeans == null) {
            Log.d("yunqi_debug", "getLanguageMap: languageBeans null");
            return null;
        }
        HashMap<String, LanguageBean> languageMap = new HashMap<>();
        for (LanguageBean languageBean : languageBeans) {
            // Entries are keyed by their English text; when two share it, the later one wins.
            languageMap.put(languageBean.getEn(), languageBean);
        }
        return languageMap;
    }

    private List<LanguageBean> encodeLanguageFile(String localPath) {
        // A missing file returns null without clearing the list, so an earlier successful parse
        // stays in use.
        if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) return null;
        // Cleared before reading, so a failed open leaves null rather than stale entries.
        languageBeans = null;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(localPath));
            Gson gson = new Gson();
            // Gson reads the whole file as a JSON array of LanguageBean objects.
            languageBeans = gson.fromJson(bufferedReader, new TypeToken<List<LanguageBean>>() {
            }.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return languageBeans;
    }

    public void pullLanguageFile(AmbaRequestCallback ambaRequestCallback) {
        // The channels of a camera reconnected since this instance was made are new instances.
        ambaCmdModel = AmbaCmdModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.CMD_PORT, this);
        ambaDataModel = AmbaDataModel.getInstance(G.DEFAULTE_IP, AmbaProtocol.DATA_PORT, this);
        // Success on the given callback covers only the command step; the file itself arrives
        // later through onChannelEvent.
        cmdGetFile(remoteLanguagePath(), ambaRequestCallback);
    }

    private void cmdGetFile(String sourcePath, AmbaRequestCallback ambaRequestCallback) {
        // The camera is told the phone's Wi-Fi address before getFile; a failure at either step
        // goes to the caller's failure.
        ambaCmdModel.setClientInfo(AmbaPlaybackUtil.getWiFiIpAddress(), new AmbaRequestCallback() {
            @Override
            public void success() {
                ambaCmdModel.getFile(sourcePath, new AmbaRequestCallback() {
                    @Override
                    public void success() {
                        ambaRequestCallback.success();
                    }

                    @Override
                    public void failure() {
                        ambaRequestCallback.failure();
                    }
                });
            }

            @Override
            public void failure() {
                ambaRequestCallback.failure();
            }
        });
    }

    private void dataGetFile(String targetPath, long length) {
        ambaDataModel.getFileAsync(targetPath, length);
    }

    /**
     * Uses the same remote-to-local mapping as onChannelEvent. When the camera reports the
     * requested remote path, replaceLocaleString therefore reads the file the download writes.
     */
    public static String languageLocalPath() {
        return AmbaPlaybackUtil.remotePathExchangeLocal(remoteLanguagePath());
    }

    @Override
    public void onChannelEvent(int event, Object data, String... msg) {
        switch (event) {
            // 命令通道返回get file结果
            case AmbaProtocol.EVENT_GET_FILE:
                Log.d("yunqi_debug", "onChannelEvent: cmd get file: ");
                // msg carries the remote path and the file length as text; a non-numeric length
                // makes Long.parseLong throw.
                String remotePath = msg[0];
                long length = Long.parseLong(msg[1]);
                dataGetFile(AmbaPlaybackUtil.remotePathExchangeLocal(remotePath), length);
                break;
            // 数据通道开始下载
            case AmbaProtocol.DATA_EVENT_GET_START:
                Log.d("yunqi_debug", "onChannelEvent: pull remote language file start");
                break;
            // 数据通道下载完成
            case AmbaProtocol.DATA_EVENT_GET_FINISH:
                // data is the local path of the finished file, and parsing it replaces
                // languageBeans for later lookups.
                String localFilePath = (String) data;
                encodeLanguageFile(localFilePath);
                break;
            default:
                break;
        }
    }

    public static String remoteLanguagePath() {
        // Fixed location of the language file on the camera; languageLocalPath derives the local
        // copy from it.
        return "/tmp/FL0/language.json";
    }
}
