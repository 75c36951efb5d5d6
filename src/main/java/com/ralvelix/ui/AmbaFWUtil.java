/*
 * Uploads a firmware image to the camera over two channels, which the constructor opens with empty
 * callbacks to the default camera IP: a command-channel session and a data-channel connection.
 * checkUpdate finds the bundled firmware in assets and compares its version with the camera's.
 * putFileCmd registers the phone's Wi-Fi address, announces the file with its MD5 and size, and
 * stores the target that exitUnexpected cancels; putFirmware or putFileData then send the bytes.
 * md5sum, encode and asCharArray build the lowercase hex digest.
 */
package com.ralvelix.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.ralvelix.model.AmbaCmdModel;
import com.ralvelix.model.AmbaDataModel;
import com.ralvelix.socket.AmbaProtocol;
import com.ralvelix.socket.AmbaRequestCallback;
import com.ralvelix.socket.IChannelListener;
import com.ralvelix.ui.playback.AmbaPlaybackUtil;
import com.callario.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * @description: amba设备升级，直接使用putFile指令
 */
public class AmbaFWUtil {
    /**
     * Asset folder that checkUpdate lists and puts in front of the returned asset path.
     */
    public static final String AMBA_FW_DIR = "fw_amba";
    private AmbaCmdModel ambaCmdModel;
    private AmbaDataModel ambaDataModel;
    private String putFilePath;

    public AmbaFWUtil(IChannelListener iChannelListener) {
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
            }

            @Override
            public void failure() {
            }
        });
    }

    /**
     * Returns (asset path, file name) for the asset whose name matches the fixed name. Returns
     * null when no asset matches, when listing throws IOException, or when the bundled version is
     * lower than the camera's.
     */
    public static Pair<String, String> checkUpdate(Context context) {
        try {
            String[] files = context.getAssets().list(AMBA_FW_DIR);
            for (String filePath : Objects.requireNonNull(files)) {
                Log.d("yunqi_debug", "checkUpdate: filePath: " + filePath);
                if (filePath.equals("\u9700\u8981\u66f4\u65b0\u7684\u56fa\u4ef6\u540d\u79f0")) {
                    //判断版本号是否需要更新，如果更新，就直接返回path，在activiy层更新
                    String sub = filePath.split("_")[1];
                    // These two cuts drop the extension and the last dotted field before it; a
                    // suffix such as 1.0.2.3.bin is cut to 1.0.2. and then to 1.0.2.
                    sub = sub.substring(0, sub.lastIndexOf(".") - 1);
                    sub = sub.substring(0, sub.lastIndexOf("."));
                    String softversion = DV.cameraInfors.getSoftversion();
                    // The camera version also loses its last dotted field, then both sides lose
                    // their dots and are parsed as integers, so 1.0.2 compares as 102; an equal
                    // version still returns the pair.
                    softversion = softversion.substring(0, softversion.lastIndexOf("."));
                    int asserts = Integer.parseInt(sub.replace(".", ""));
                    int infor = Integer.parseInt(softversion.replace(".", ""));
                    if (asserts < infor) {
                        return null;
                    } else {
                        return Pair.create(AMBA_FW_DIR + "/" + filePath, filePath);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing until putFileCmd has stored a target; otherwise asks the camera to cancel that
     * upload at offset 0.
     */
    public void exitUnexpected(AmbaRequestCallback callback) {
        if (TextUtils.isEmpty(putFilePath)) return;
        ambaCmdModel.cancelPutFile(putFilePath, 0, callback);
    }

    /**
     * A missing file returns 0, the same as an empty one.
     */
    public static long getSize(String uri) {
        File file = new File(uri);
        if (file.exists())
            return file.length();
        return 0;
    }

    /**
     * Hashes the file in reads of up to 1024 bytes and returns its lowercase hex MD5, or null if
     * opening, reading or hashing throws.
     */
    public static String md5sum(Context context, String path) {
        byte[] dataBytes = new byte[1024];
        int nread = 0;
        InputStream is = null;
        String md5 = null;
        try {
            is = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            while ((nread = is.read(dataBytes)) > 0) {
                digest.update(dataBytes, 0, nread);
            }
            byte[] hashValue = digest.digest();
            is.close();
            md5 = toHexString(hashValue);
        } catch (Exception e) {
            Log.d("yunqi_debug", "md5sum: error: " + e.getMessage());
        }
        return md5;
    }

    /**
     * A 16-byte MD5 digest becomes 32 hex characters.
     */
    public static String toHexString(byte[] b) {
        byte[] bytes = encode(b, 0, b.length);
        return new String(asCharArray(bytes));
    }

    public static byte[] encode(byte[] array, int offset, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] toDigits =
                {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
                        'd', 'e', 'f'};
        for (int i = offset; i < offset + len; i++) {
            // Masking before the shift keeps sign extension out: byte 0xAB (-85) gives 0xA0 >>> 4
            // = 10 ('a') and 0x0B = 11 ('b').
            out.write(toDigits[(array[i] & 0xF0) >>> 4]);
            out.write(toDigits[array[i] & 0x0F]);
        }
        return out.toByteArray();
    }

    public static char[] asCharArray(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i != c.length; i++) {
            // Masking with 0xFF turns each byte into its unsigned value, so the ASCII hex digits
            // come back unchanged.
            c[i] = (char) (b[i] & 0xFF);
        }
        return c;
    }

    /**
     * 特殊命令，putFile指令
     *
     * @param to               最终要传送的地址
     * @param md5              md5值
     * @param size             文件大小
     * @param ambaRequestCallback callback
     */
    public void putFileCmd(final String to, final String md5, final long size, final AmbaRequestCallback ambaRequestCallback) {
        // Fails at once on an empty target, an empty MD5 or a non-positive size; the
        // non-short-circuit | evaluates all three checks.
        if (TextUtils.isEmpty(to) | TextUtils.isEmpty(md5) | size <= 0) {
            ambaRequestCallback.failure();
            return;
        }
        // The camera is told the phone's Wi-Fi address first. Only after that succeeds is the
        // target stored for exitUnexpected and putFile sent.
        ambaCmdModel.setClientInfo(AmbaPlaybackUtil.getWiFiIpAddress(), new AmbaRequestCallback() {
            @Override
            public void success() {
                putFilePath = to;
                ambaCmdModel.putFile(to, md5, size, ambaRequestCallback);
            }

            @Override
            public void failure() {
                //do nothing
            }
        });
    }

    /**
     * 命令发送putFile指令之后，通过putData发送数据
     *
     * @param context
     * @param uri     本地存下来固件的uri
     */
    private void putFileData(Context context, String uri) {
        // An empty URI shows the already_last toast and sends nothing.
        if (TextUtils.isEmpty(uri)) {
            Toast.makeText(context, context.getString(R.string.already_last), Toast.LENGTH_SHORT).show();
            return;
        }
        ambaDataModel.putFile(context, uri);
    }

    public void putFirmware(Context context){
        // Unlike putFileData, this reads the source from CameraParmeras.UpdateFirmSource and has
        // no empty-path check.
        ambaDataModel.putFile(context, CameraParmeras.UpdateFirmSource);
    }
}
