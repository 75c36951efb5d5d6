/*
 * Sends HTTP GET requests to a camera's CGI endpoints and turns the text replies into status
 * codes, booleans, integers, strings, maps and model objects. Every request passes through
 * doHttpGetForContent, which records the status code and body, or -1 and the exception text on
 * failure. The other methods build URLs from G.dv.ip or CameraParmeras.BaseUrl, call it directly
 * or through doForSuccess and doForStringByKey, and parse the body with StringParser. One static
 * client, a main-looper handler and mContext are shared by all calls. setCurrentWorkModel must set
 * mContext before the handler can show its failure toast, and some methods write results back into
 * G.dv and CameraParmeras.
 */
package com.selnelor.dv.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.mode.CameraStatusCallback;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.CameraInfors;
import com.selnelor.dv.ui.model.CameraStatus;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求代理类
 *
 */
public class HttpProxy {
    private static final String TAG = "HttpProxy";
    /**
     * A single client instance serves every request from every thread; "HiCamera" is passed to
     * newInstance as the user-agent string.
     */
    private static HttpClient httpClient = AndroidHttpClient.newInstance("HiCamera");
    private static Context mContext;

    static {
        // Sets the connect timeout to 20 * 1000 = 20000 ms on the shared client's parameters.
        httpClient.getParams().setParameter("http.connection.timeout", 20 * 1000);
    }

    /**
     * Bound to the main looper so the Toast is shown on the UI thread even when
     * setCurrentWorkModel runs on a worker thread; message 1 shows the failure text, message 0
     * does nothing.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1)
                Toast.makeText(mContext, mContext.getResources().getString(R.string.fail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 根据URL执行HTTP GET请求，并取得返回数据
     *
     * @param url 要请求的URL
     * @return 请求结果
     */
    public static HttpResult doHttpGetForContent(String url) {
        // Spaces are deleted outright ("a b" becomes "ab"), so callers that need a space keep it
        // only by percent-encoding it before calling here.
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "");
        }
        HttpResult result = new HttpResult();
        HttpGet httpRequest = new HttpGet(url);
        try {
            Log.i(TAG, url);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            HttpEntity entity = httpResponse.getEntity();
            result.statusCode = httpResponse.getStatusLine().getStatusCode();
            // The body is read fully into a string, then consumeContent releases the entity so the
            // shared client can reuse the connection.
            result.content = EntityUtils.toString(entity);
            entity.consumeContent();
            // Logging is skipped for URLs containing getbatterycapacity or getsdstate; all other
            // successful calls log the URL and the body.
            if (url.indexOf("getbatterycapacity") == -1 && url.indexOf("getsdstate") == -1) {
                Log.d(TAG, "doHttpGetForContent>>>:url: " + url);
                Log.d(TAG, "doHttpGetForContent>>>:content: " + result.content);
            }
        } catch (Exception e) {
            // -1 can never equal HTTP_OK, so every caller that checks for 200 treats a thrown
            // exception as a failed request; content then holds the exception text, not a body.
            result.statusCode = -1;
            result.content = e.toString();
            e.printStackTrace();
            Log.d(TAG, "doHttpGetForContent>>>:url: " + url);
            Log.d(TAG, "doHttpGetForContent>>>:content: " + result.content);
        }
        return result;
    }

    /**
     * 执行请求（不用取得返回值），目前采用GET方式
     *
     * @param url 要请求的URL
     * @return 成功返回0，否则返回-1
     */
    public static int doForSuccess(String url) {
        Log.d(TAG, "doForSuccess = " + url);
        HttpResult result = doHttpGetForContent(url);
        // Only the status code decides the result; the body is ignored, so a 200 with an error
        // message still returns 0, and a 404 or exception returns -1.
        if (result.statusCode == HttpURLConnection.HTTP_OK) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 执行请求并取得关键字为“enable”的结果，目前采用GET方式
     *
     * @param url 要请求的URL
     * @return 结果对应的BOOL值，如果没取得则返回null
     */
    public static Boolean doForBoolean(String url) {
        // Tri-state result: "1" gives true, "0" gives false, and a missing key, failed request or
        // any other text gives null.
        String rst = doForStringByKey(url, "enable");
        Log.d("tagying", "doForBoolean:  ---------------------   " + rst);
        if (rst == null) {
            return null;
        } else if (rst.equals("1")) {
            return true;
        } else if (rst.equals("0")) {
            return false;
        } else {
            return null;
        }
    }

    /**
     * 执行请求并取得MAP格式的结果，目前采用GET方式
     *
     * @param url      要请求的URL
     * @param treeMap  用于存放解析结果
     * @return 成功返回0，否则返回-1
     */
    public static int doForMap(String url, Map<String, String> treeMap) {
        HttpResult result = doHttpGetForContent(url);
        Log.d("789789", "doForMap:  -------------------   " + result.content
                + "    " + result.statusCode);
        if (result.statusCode != HttpURLConnection.HTTP_OK) {
            return -1;
        }

        // A 200 response still fails (-1) when StringParser reports no parsed pairs; the pairs go
        // into the caller's map.
        int count = StringParser.getKeyValueMap(result.content, treeMap);
        if (count > 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 执行请求并取得关键字为key的整数结果，目前采用GET方式
     *
     * @param url 要请求的URL
     * @param key 关键字
     * @return 结果对应的INT值，如果没取得或结果为负数则返回-1
     */
    public static int doForIntByKey(String url, String key) {
        // A missing value, an unparsable value and a negative value all collapse to -1: "7" gives
        // 7, "-5" gives -1, "abc" gives -1.
        String rst = doForStringByKey(url, key);
        if (rst == null) {
            return -1;
        } else {
            try {
                int ret = Integer.parseInt(rst);
                if (ret < 0) {
                    return -1;
                }
                return ret;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * 执行请求并取得关键字为key的string结果，目前采用GET方式
     *
     * @param url 要请求的URL
     * @param key 关键字
     * @return 结果对应的string值，如果没取得则返回null
     */
    public static String doForStringByKey(String url, String key) {
        HttpResult result = doHttpGetForContent(url);
        if (result.statusCode != HttpURLConnection.HTTP_OK) {
            return null;
        }

        // A fresh map is built per call, so nothing carries over between requests; a key absent
        // from the body yields null, as does a non-200 status.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        StringParser.getKeyValueMap(result.content, treeMap);
        return treeMap.get(key);
    }

    /**
     * Get摄像头状态
     *
     * @return 结果，如果没取得则返回null
     */
    public static CameraStatus doForGetCameraStatus() {
        // This endpoint is addressed through G.dv.ip rather than CameraParmeras.BaseUrl.
        String url = "http://" + G.dv.ip + "/cgi-bin/hi3510/getcamerastatus.cgi";
        HttpResult result = doHttpGetForContent(url);
        if (result.statusCode != HttpURLConnection.HTTP_OK)
            return null;

        String content = result.content;
        int count = -1;
        int status = -1;
        try {
            // The body is split on ';', newline or the literal "var"/"Var". For example, var count="2";
            // gives "count=\"2\"" after trim, then 2 once the quotes are stripped.
            String[] keys_values = content.split(";|\n|[Vv]ar");
            for (String keys_value : keys_values) {
                keys_value = keys_value.trim();
                if (keys_value.startsWith("count")) {
                    // A fragment with no '=' makes split("=")[1] throw; the catch below turns
                    // that, or a non-numeric value, into a null result.
                    count = Integer.parseInt(keys_value.split("=")[1].replace("\"", ""));
                } else if (keys_value.startsWith("status")) {
                    status = Integer.parseInt(keys_value.split("=")[1].replace("\"", ""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Both values must be found; a field that is missing, or reported as -1, leaves its
        // variable at -1 and yields null.
        if (count == -1 | status == -1)
            return null;

        CameraStatus cameraStatus = new CameraStatus();
        cameraStatus.setCount(count);
        cameraStatus.setStatus(status);
        return cameraStatus;
    }

    /**
     * Set摄像头状态
     */
    public static void doForSetCameraStatus(int status, final CameraStatusCallback callback) {
        // The request runs on a new thread, so the callback is invoked on that thread, not the UI
        // thread. A non-200 response calls failure().
        new Thread(() -> {
            HttpResult result;
            String content;
            // The status integer is appended as the -status query value.
            String url = "http://" + G.dv.ip + "/cgi-bin/hi3510/setcamerastatus.cgi?-status=" + status;
            Log.d("yunqi_debug", "doForSetCameraStatus: " + url);
            result = doHttpGetForContent(url);

            if (result.statusCode != HttpURLConnection.HTTP_OK) {
                callback.failure();
                return;
            }

            content = result.content;
            Log.d("yunqi_debug", "doForSetCameraStatus: " + content);
            // Success needs both a 200 and the substring "Success" in the body. The status is then
            // re-read on this same thread before success() runs, so G.dv.cameraStatus is already
            // refreshed, or null if that read failed, when the callback sees it.
            if (content.contains("Success")) {
                G.dv.cameraStatus = doForGetCameraStatus();
                callback.success();
            } else {
                callback.failure();
            }
        }).start();
    }

    /**
     * 获取设备状态信息
     *
     * @param url 要请求的URL
     * @return 设备信息，请求失败则返回null
     */
    public static CameraInfors doForGetDeviceInfor(String url) {
        HttpResult result = doHttpGetForContent(url);
        if (result.statusCode != HttpURLConnection.HTTP_OK) {
            Log.d("1231546456", "doForGetDeviceInfor:  ---------------------------   检查 ？？？？   "
                    + result.statusCode + "       " + result.content);
            return null;
        }
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        // Uses StringParser.getMap, not getKeyValueMap as the doFor* helpers do.
        StringParser.getMap(result.content, treeMap);
        Log.d("4564132131", "doForGetDeviceInfor:  ---------------  " + treeMap.toString());
        // Each field follows one rule: a missing or empty value becomes "" or 0, otherwise the
        // text is kept or parsed. A non-numeric numeric field throws NumberFormatException out of
        // this method, since nothing here catches it.
        String name = treeMap.containsKey("name") ? (treeMap.get("name").equals("") ? "" : treeMap.get("name")) : "";
        int serialnum = treeMap.containsKey("serialnum") ? (treeMap.get("serialnum").equals("") ? 0
                : Integer.parseInt(treeMap.get("serialnum"))) : 0;
        String type = treeMap.containsKey("type") ? (treeMap.get("type").equals("") ? "" : treeMap
                .get("type")) : "";
        int networkstatus = treeMap.containsKey("networkstatus") ? (treeMap.get("networkstatus").equals("") ? 0
                : Integer.parseInt(treeMap.get("networkstatus"))) : 0;
        String softversion = treeMap.containsKey("softversion") ? (treeMap.get("softversion").equals("") ? ""
                : treeMap.get("softversion")) : "";
        String hardversion = treeMap.containsKey("hardversion") ? (treeMap.get("hardversion").equals("") ? ""
                : treeMap.get("hardversion")) : "";
        String startdate = treeMap.containsKey("startdate") ? (treeMap.get("startdate").equals("") ? ""
                : treeMap.get("startdate")) : "";
        long runtimes = treeMap.containsKey("runtimes") ? (treeMap.get("runtimes").equals("") ? 0
                : Long.parseLong(treeMap.get("runtimes"))) : 0;
        int model = treeMap.containsKey("model") ? (treeMap.get("model").equals("") ? 0 : Integer
                .parseInt(treeMap.get("model"))) : 0;
        int timeout = treeMap.containsKey("timeout") ? (treeMap.get("timeout").equals("") ? 0 : Integer
                .parseInt(treeMap.get("timeout"))) : 0;
        return new CameraInfors(name, serialnum, type, networkstatus, softversion, hardversion,
                startdate, runtimes, model, timeout);
    }

    /**
     * newAPP获取所有工作的模式
     */
    public static void getAllWorkModelNewAPP() {
        try {
            String url = CameraParmeras.BaseUrl + "getallworkmode.cgi";
            HttpResult result = doHttpGetForContent(url);
            if (result.statusCode != HttpURLConnection.HTTP_OK) {
                return;
            }
            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            // The photo and video entries are comma-separated lists; for example a value "a,b"
            // becomes the array {"a","b"}.
            StringParser.getMap2(result.content, treeMap);
            Log.d("4531231", "getAllWorkModelNewAPP:  ----------------   " + treeMap.toString());
            // PhotoModel is assigned before VideoModel is read. A missing "video" key throws
            // inside the try after PhotoModel has already changed; a missing "photo" key leaves
            // both arrays untouched. Non-200 replies also leave both unchanged.
            CameraParmeras.PhotoModel = treeMap.get("photo").split(",");
            Log.d("4531231", "getAllWorkModelNewAPP:  -------------------   " + treeMap.get("video"));
            CameraParmeras.VideoModel = treeMap.get("video").split(",");
        } catch (Exception e) {
        }
    }

    /**
     * 获取当前的正在工作的模式
     *
     * @return 当前模式，请求失败则返回空字符串
     */
    public static String getCurrentWorkModel() {
        String url = CameraParmeras.BaseUrl + "getcurworkmode.cgi";
        HttpResult result = doHttpGetForContent(url);
        if (result.statusCode != HttpURLConnection.HTTP_OK) {
            // A failed request gives "", but a 200 reply without a workmode key gives null, so
            // callers may see either.
            return "";
        }
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        StringParser.getMap(result.content, treeMap);
        return treeMap.get("workmode");
    }

    /**
     * 设置当前需要工作的模式
     *
     * @param workmode 模式名
     * @return 是否成功
     */
    public static boolean setCurrentWorkModel(String workmode, Context context) {
        // Stored in the static field so the main-thread handler has a Context for its Toast; it
        // stays referenced after this call returns.
        mContext = context;
        String url = CameraParmeras.BaseUrl + "setcurworkmode.cgi?-workmode=" + workmode;
        // Spaces must become %20 here, because doHttpGetForContent would otherwise strip them from
        // the mode name.
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        Log.d("456465312", "setCurrentWorkModel:  -----------------  " + url);
        int code = doForSuccess(url);
        if (code == 0) {
            // G.dv.Strmode changes only on success; setModelPamarsStr later reads it as the
            // workmode when type is 0.
            G.dv.Strmode = workmode;
            Log.d("453425421", "onClick:  ------------- 成功");
            handler.sendEmptyMessage(0);
            return true;
        } else {
            Log.d("453425421", "onClick:  ------------- 失败");
            handler.sendEmptyMessage(1);
            return false;
        }
    }

    /**
     * 设置当前模式下的参数
     *
     * @param paramName 参数名
     * @param paramValue 参数值
     * @param type      0代表当前工作模式，其他值代表System
     */
    public static boolean setModelPamarsStr(String paramValue, String paramName, int type) {
        // Any type other than 0 targets the System workmode; for example type 5 builds
        // "-workmode=System".
        String mode = "System";
        if (type == 0) {
            mode = G.dv.Strmode;
        }
        // Name and value are appended as given; only spaces are encoded, via the %20 replacement
        // below.
        String url = CameraParmeras.BaseUrl + "setcurparameter.cgi?-workmode=" + mode
                + "&-name=" + paramName + "&-value=" + paramValue;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        Log.d("avbngscvx", "setModelPamarsStr:  ---------11----------------   " + url);
        return doForSuccess(url) == 0;
    }

    /**
     * 设置设备参数的 系统参数
     *
     * @param paramName   名字
     * @param paramValue 参数值
     * @return 是否成功
     */
    public static boolean setDevicePamarsStr(String paramValue, String paramName) {
        String encodedName = paramName;
        String encodedValue = paramValue;
        // Each part is passed through Uri.encode only when it contains a space, so a space-free
        // value goes into the URL exactly as given.
        if (paramName.contains(" ")) {
            encodedName = Uri.encode(paramName, "utf-8");
        }
        if (paramValue.contains(" ")) {
            encodedValue = Uri.encode(paramValue, "utf-8");
        }
        String url = CameraParmeras.BaseUrl + "setcurparameter.cgi?-workmode=System&-name="
                + encodedName + "&-value=" + encodedValue;
        return doForSuccess(url) == 0;
    }

    /**
     * 系统参数 数据大多没有value   的设置方法
     *
     * @param type 1设置系统时间，2复位，3格式化SD卡
     * @return 是否成功
     */
    public static boolean setDevicePamarsStrNoValue(int type) {
        String url = "";
        // Any type other than 1, 2 or 3 leaves the path empty, so the request goes to BaseUrl
        // itself.
        if (type == 1) {
            url = "setsystime.cgi?-time=";
            long time = System.currentTimeMillis(); // 得到系统当前时间的毫秒数
            // The current time is formatted as 14 digits in the device's default time zone;
            // Locale.US keeps the digits ASCII.
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String system_time = dataFormat.format(time); // 格式化系统时间
            url += system_time; // 拼接时间参数
        } else if (type == 2) {
            url = "reset.cgi";
        } else if (type == 3) {
            url = "sdcommand.cgi?-format&-partition=1";
        }

        return doForSuccess(CameraParmeras.BaseUrl + url) == 0;
    }

    /**
     * 设置定时拍照的时间
     *
     * @param times 时间
     * @return 是否成功
     */
    public static boolean setTimePhoto(int times) {
        String url = CameraParmeras.BaseUrl + "settimerinfo.cgi?&-time=" + times;
        HttpResult result = doHttpGetForContent(url);
        // Only the status code is checked; the reply body is not examined.
        return result.statusCode == HttpURLConnection.HTTP_OK;
    }

    /**
     * setTimelapseInfo
     *
     * @param times 时间
     * @return 是否成功
     */
    public static boolean setTimelapseInfo(int times) {
        String url = CameraParmeras.BaseUrl + "settimelapseinfo.cgi?-time=" + times;
        Log.d("4564513213333", "setModelPamarsStr:  ---------------   " + url);
        HttpResult result = doHttpGetForContent(url);
        return result.statusCode == HttpURLConnection.HTTP_OK;
    }

    public static void getCameraCurrentInfor(Context context, int versionCode) {
        String url = "";
        // versionCode 1 selects getcurallinfo.cgi; every other value selects getallinfo.cgi.
        if (versionCode == 1)
            url = "getcurallinfo.cgi";
        else
            url = "getallinfo.cgi";

        url = CameraParmeras.BaseUrl + url;
        HttpResult result = doHttpGetForContent(url);
        if (result.statusCode != HttpURLConnection.HTTP_OK) {
            return;
        }
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        StringParser.getMap(result.content, treeMap);
        String mode = treeMap.get("mode");

        // versionCode 2 returns the mode as a number
        if (versionCode == 2) {
            // Under versionCode 2 the mode text is parsed as an int and mapped to a name; a
            // non-numeric or missing mode throws out of this method. Other versions pass the mode
            // text through unchanged.
            mode = replaceMode(Integer.parseInt(mode));
        }

        // The payload is hand-built with ';' between pairs; an absent key is concatenated as the
        // text "null".
        String data = "{\"mode\":\"" + mode + "\";\"state\":\"" + treeMap.get("state") +
                "\";\"event\":\"" + treeMap.get("event") +
                "\";\"pasttime\":\"" + treeMap.get("pasttime") + "\"}";
        // Receivers registered for this action read the payload from the "data" extra; nothing is
        // broadcast when the request fails.
        Intent intent = new Intent("com.callario.xtugo.MESSAGE_ACTION");
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }

    /**
     * 根据返回的值,来修改对应的模式
     *
     * @param mode 模式编号
     * @return 模式名，未知编号返回空字符串
     */
    public static String replaceMode(int mode) {
        String modelStr = "";
        // Unlisted numbers return "". Both 1 and 11 map to TimerPhoto; for example 22 gives
        // CameraParmeras.VideoLapse and 5 gives "".
        switch (mode) {
            case 0:
                modelStr = CameraParmeras.NormalPhoto;
                break;
            case 1:
                modelStr = CameraParmeras.TimerPhoto;
                break;
            case 10:
                modelStr = CameraParmeras.Burst;
                break;
            case 11:
                modelStr = CameraParmeras.TimerPhoto;
                break;

            case 20:
                modelStr = CameraParmeras.NormalVideo;
                break;
            case 21:
                modelStr = CameraParmeras.CarMode;
                break;
            case 22:
                modelStr = CameraParmeras.VideoLapse;
                break;
            case 23:
                modelStr = CameraParmeras.VideoPhoto;
                break;
            case 24:
                modelStr = CameraParmeras.SlowRec;
                break;
        }
        return modelStr;
    }
}
