/*
 * Builds the settings menu rows for a connected camera by calling its CGI endpoints at
 * CameraParmeras.BaseUrl and parsing each response body with StringParser.getMap2 into a key/value
 * TreeMap. getModelSetData and getDeviceSetData fetch the first-level item names and their current
 * values, for the work mode in G.dv.Strmode or for the fixed mode System. They pass the aligned
 * item and cur arrays to getItem or getItem2, which translate each value with FileUtils.changeStr
 * and wrap it in a SettingItemModel with a TextView, a WeChatSwitchButton or no view. The other
 * methods query second-level options, the current work mode, the record command, factory reset and
 * Wi-Fi info, which is handed to a listener. A non-200 status ends each query with null, "", false
 * or no callback, depending on the method.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.DV;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;
import com.selnelor.dv.net.StringParser;
import com.selnelor.dv.ui._interface.GetWifiInforListener;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SetDataUtils {
    /**
     * The one shared instance, created on the first getInstance call; apart from it, the only
     * state is getWifiInforListener.
     */
    private static SetDataUtils instance;

    public static SetDataUtils getInstance() {
        if (instance == null) {
            instance =new SetDataUtils();
        }
        return instance;
    }

    private SetDataUtils() {
    }

    /**
     * 获取设置选项，类型、文本内容等
     * @param context
     */
    public ArrayList<SettingItemModel> getModelSetData(Context context) {
        // The mode name from G.dv.Strmode goes into the query as it is, and only its spaces are
        // escaped below, so "A B" is sent as "A%20B".
        String url = CameraParmeras.BaseUrl+"getprimarymenuitem.cgi?-workmode="+ G.dv.Strmode;
        if (url.contains(" ")) {
            url =url.replaceAll(" ","%20");
        }
        final HttpResult result = HttpProxy.doHttpGetForContent(url);
        Log.d("tagying", "getModelSetData:  ---------------------   "+result.statusCode+"    "+url+"     "+result.content);

        // A failed request gives null rather than an empty list, so callers must check for null.
        if(result.statusCode!= 200){
            return null;
        }
        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        StringParser.getMap2(result.content,rspMap);
        String itemStr = "";
        // A missing "item" key and an empty one both leave itemStr empty, which makes the method
        // return null.
        if(rspMap.containsKey("item") && !rspMap.get("item").equals("")){
            itemStr = rspMap.get("item");
        }
        String curStr = "";
        if(rspMap.containsKey("cur") && !rspMap.get("cur").equals("")){
            curStr = rspMap.get("cur");
        }
        if(!itemStr.equals("")){
            // The limit -1 keeps trailing empty strings, so "ON,," becomes ["ON","",""].
            String[] itemTemp = itemStr.split(",");
            String[] curTemp = curStr.split(",", -1);
            // With no "cur" in the response, cur is filled with one empty string per item, so
            // getItem can read it at the same index as item.
            if (TextUtils.isEmpty(curStr)) {
                curTemp = new String[itemTemp.length];
                Arrays.fill(curTemp, "");
            }
            // getItem reads cur at every index of item, so cur must have at least as many entries
            // as item.
            return getItem(itemTemp,curTemp,context);
        }

        return null;
    }

    /***
     * 构建数据
     * @param item
     * @param cur
     * @param context
     * @return
     */
    public ArrayList<SettingItemModel> getItem(String[] item, String[] cur, Context context) {
        // Builds one label row (type 2) per item entry, pairing item[i] with cur[i] by position.
        ArrayList<SettingItemModel> data = new ArrayList<SettingItemModel>();
        String[] curExchange = new String[cur.length];
        SettingItemModel itemModel = null;
        // Each current value is translated for the device language before display; the raw cur[i]
        // is still stored in the model next to the translated text.
        for (int i = 0; i < cur.length; i++) {
            curExchange[i] = FileUtils.getInstance().changeStr(cur[i] , Locale.getDefault().getLanguage());
        }
        // isEnabled is never reset in the loop. Once a Resolution row with one of the listed frame
        // rates has been seen, every later ImageStabilize row is built disabled, while an
        // ImageStabilize row that comes before Resolution stays enabled.
        boolean isEnabled = true;
        for (int i = 0; i < item.length; i++) {
            Log.d("4561532323", "getItem:  -----------------  "+item[i]);
            TextView valueView = creatTextView(context);
            valueView.setText(curExchange[i]);
            // The test uses the translated value, so a Resolution shown as "1080P120" sets
            // isEnabled to false.
            if (item[i].equals("Resolution") && (curExchange[i].equals("720P100")
                    ||curExchange[i].equals("720P200")
                    ||curExchange[i].equals("1080P100")
                    ||curExchange[i].equals("1080P200")
                    ||curExchange[i].equals("720P120")
                    ||curExchange[i].equals("720P240")
                    ||curExchange[i].equals("1080P120")
                    ||curExchange[i].equals("1080P240"))) {
                isEnabled = false;
            }
            // Only ImageStabilize rows take isEnabled; every other row is built enabled.
            if (item[i].equals("ImageStabilize")) {
                itemModel = new SettingItemModel(2, i, item[i], cur[i],item[i], curExchange[i], valueView,isEnabled);
            }else {
                itemModel = new SettingItemModel(2, i, item[i], cur[i],item[i], curExchange[i], valueView,true);
            }

            data.add(itemModel);

        }
        return data;
    }

    /**
     * Creates the value label used by label rows: wrap-content size, white text from
     * R.color.white, 16sp.
     */
    public TextView creatTextView(Context context) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return tv;
    }

    /**
     * 获取系统设置选项，类型、文本内容等
     */
    public ArrayList<SettingItemModel> getDeviceSetData(Context context) {
        // Same request as getModelSetData but with the work mode fixed to System, so the result
        // does not depend on G.dv.Strmode.
        final HttpResult result = HttpProxy.doHttpGetForContent(CameraParmeras.BaseUrl+"getprimarymenuitem.cgi?-workmode=System");
        Log.d("tagying", "getDeviceSetData:  -----------------   "+result.content);
        if(result.statusCode!= 200){
            return null;
        }
        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        StringParser.getMap2(result.content,rspMap);
        Log.d("85423", "getDeviceSetData:  -----------------  "+rspMap.toString());
        String itemStr = "";
        // TextUtils.isEmpty covers both a missing key, which returns null, and an empty value.
        if(!TextUtils.isEmpty(rspMap.get("item")) ){
            itemStr = rspMap.get("item");
        }
        String curStr = "";
        if(!TextUtils.isEmpty(rspMap.get("cur")) ){
            // Appending ",test" adds one element after the real values. Because split without a
            // limit drops only trailing empty strings, empty values before it survive: "ON,,"
            // becomes "ON,,,test" and splits into ["ON","","","test"].
            curStr = rspMap.get("cur")+",test";
        }
        if(!TextUtils.isEmpty(itemStr)){
            String[] itemTemp = itemStr.split(",");
            String[] curTemp = curStr.split(",");
            // Without cur, every item gets an empty current value, which getItem2 turns into a
            // type 1 row with no view.
            if (TextUtils.isEmpty(curStr)) {
                curTemp = new String[itemTemp.length];
                Arrays.fill(curTemp, "");
            }
            return getItem2(itemTemp,curTemp,context);
        }
        return null;
    }

    /***
     * 构建数据
     * @param item
     * @param cur
     * @param context
     * @return
     */
    public ArrayList<SettingItemModel> getItem2(String[] item, String[] cur, Context context) {
        // Builds the system setting rows and picks a row type per item: 2 is a text label, 3 is a
        // switch and 1 has no value view.
        ArrayList<SettingItemModel> data = new ArrayList<SettingItemModel>();
        String[] curExchange = new String[cur.length];
        SettingItemModel itemModel = null;
        for (int i = 0; i < cur.length; i++) {
            curExchange[i] = FileUtils.getInstance().changeStr(cur[i] , Locale.getDefault().getLanguage());
        }
        for (int i = 0; i < item.length; i++) {
            // supportedValues lists the options the camera offers for this item. Its length decides
            // between a switch and a label below.
            String[] supportedValues =  SetDataUtils.getInstance().getDeviceSupportParms(item[i]);
            // A failed or empty lookup counts as zero supported values, which sends an ON/OFF item
            // to the switch branch.
            if (supportedValues == null) {
                supportedValues = new String[0];
            }
            Log.d("56621321", "getItem2:  ------------------  "+item[i]);
            // These two items are always shown as a label, whatever their value.
            if (item[i].equals("AV Out") || item[i].equals("Auto Dormant")) {
                TextView valueView = creatTextView(context);
                valueView.setText(curExchange[i]);
                itemModel = new SettingItemModel(2, i, item[i], cur[i],item[i], curExchange[i], valueView,true);
                data.add(itemModel);
            }else {
                // For these items the camera's value does not decide the state: the switch and the
                // stored raw value ("ON" or "OFF") come from SPUtils.getData, while the translated
                // camera value is still passed as the display text.
                if (item[i].equals("Time Set") || item[i].equals("Auto Sync Time") ) {
                    boolean isAutoSyncTime = SPUtils.getInstance().getData(context);
                    String curtime = "";
                    if (isAutoSyncTime) {
                        curtime = "ON";
                    }else {
                        curtime = "OFF";
                    }
                    WeChatSwitchButton syncTimeSwitch = createSwitch(context,isAutoSyncTime);
                    itemModel = new SettingItemModel(3, i,item[i], curtime,item[i], curExchange[i], syncTimeSwitch,true);
                    data.add(itemModel);
                }else {
                    // Any non-empty value other than exactly "ON" or "OFF" becomes a label row.
                    if ((!cur[i].equals("") && !cur[i].equals("ON") && !cur[i].equals("OFF"))  || cur[i] == null) {
                        TextView valueView = creatTextView(context);
                        valueView.setText(curExchange[i]);
                        Log.d("85423", "getItem2:  ----------2---aaaaa--  "+item[i]+"    "+cur[i]);
                        itemModel = new SettingItemModel(2, i, item[i], cur[i],item[i], curExchange[i], valueView,true);
                        data.add(itemModel);
                    } else if ((cur[i].equals("ON") || cur[i].equals("OFF")) && supportedValues.length <= 2) {
                        boolean isSwitchSelected;
                        if(cur[i].equals("ON")){
                            isSwitchSelected = true;
                        }else{
                            isSwitchSelected =false;
                        }
                        WeChatSwitchButton switcher = createSwitch(context, isSwitchSelected);
                        Log.d("85423", "getItem2:  --------3-------  "+item[i]+"    "+cur[i]+"       "+supportedValues.length);
                        itemModel = new SettingItemModel(3, i, item[i], cur[i], item[i], curExchange[i], switcher, true);
                        data.add(itemModel);
                    } else if((cur[i].equals("ON") || cur[i].equals("OFF")) && supportedValues.length > 2){
                        TextView valueView = creatTextView(context);
                        valueView.setText(curExchange[i]);
                        Log.d("85423", "getItem2:  ----------2--bbbbb---  "+item[i]+"    "+cur[i]+"       "+supportedValues.length);
                        itemModel = new SettingItemModel(2, i, item[i], cur[i],item[i], curExchange[i], valueView,true);
                        data.add(itemModel);
                    } else if (cur[i].equals("") || cur[i] == null) {
                        Log.d("85423", "getItem2:  -------1--------  "+item[i]+"    "+cur[i]);
                        itemModel = new SettingItemModel(1, i, item[i], cur[i],item[i], curExchange[i], null,true);
                        data.add(itemModel);
                    }
                }

            }
        }
        return data;
    }

    // switch
    public WeChatSwitchButton createSwitch(Context context,boolean isSwitchSelected) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        WeChatSwitchButton switcher = new WeChatSwitchButton(context,isSwitchSelected);
        switcher.setLayoutParams(layoutParams);
        // setClickable(false) keeps the switch from toggling itself on a tap, so it shows only the
        // state passed in here.
        switcher.setClickable(false);
        switcher.setPadding(5, 5, 5, 5);
        return switcher;
    }

    /**
     * 获取车机模块设置选项
     * @param itemValue 传过来的第一级选项
     */
    public String[] getModelSupportParms(String itemValue){
        String url = "" ;
        //含空格的名称先进行编码
        String str = itemValue;
        // Uri.encode turns each space into %20, so "AV Out" becomes "AV%20Out"; the replaceAll
        // below then escapes any spaces that come from G.dv.Strmode.
        if (itemValue.contains(" ")) {
            str = Uri.encode(itemValue,"UTF-8");
        }
        url = CameraParmeras.BaseUrl + "getsecondmenuitem.cgi?-workmode="+G.dv.Strmode+"&-name=" + str;

        if (url.contains(" ")) {
            url = url.replaceAll(" ","%20");
        }
        final HttpResult result = HttpProxy.doHttpGetForContent(url);
        Log.d("yingxinquan", "getModelSupportParms:  ----------------------    "+result.content);

        if(result.statusCode!= 200){
            return null;
        }
        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        StringParser.getMap2(result.content,rspMap);
        // Returns the comma-separated option names from "item", or null when the request fails or
        // the list is empty.
        if(!TextUtils.isEmpty(rspMap.get("item"))){
            String[] itemName = rspMap.get("item").split(",");
            String valueStr =  rspMap.get("value");
            return itemName;
        }
        return null;
    }

    //恢复出厂设置
    public void resetCamera(final Context context) {
        // Sends the reset request. Success shows nothing; only a non-200 status shows the
        // reset_fail toast.
        String url = CameraParmeras.BaseUrl + "reset.cgi";
        final HttpResult resetResult = HttpProxy.doHttpGetForContent(url);
        if (resetResult.statusCode != 200) {
            Toast.makeText(context,context.getResources().getString(R.string.reset_fail),Toast.LENGTH_SHORT).show();
        }
    }

    //当前模式的第二级菜单的一些值
    public String getCurModeItemValue() {
        // Asks for the current work mode and returns the value of its second-level item, or ""
        // when the request fails.
        String url = CameraParmeras.BaseUrl+"getcurworkmode.cgi";
        final HttpResult result = HttpProxy.doHttpGetForContent(url);
        if(result.statusCode!= 200){
            return "";
        }
        Log.d("5443211", "getCurModeItemValue:  -----------------  "+url);
        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        Map resultMap = StringParser.getMap2(result.content,rspMap);
        Log.d("5443211", "getCurModeItemValue:  -----------------  "+(String) resultMap.get("workmode"));
        String itemStr = "";
        // A missing or empty "workmode" also gives "", so callers cannot tell it apart from a
        // failed request.
        if(resultMap.containsKey("workmode") && !((String) resultMap.get("workmode")).equals("")){
            itemStr = (String) resultMap.get("workmode");
        }else{
            return "";
        }
        //获取当前模式的第二级菜单
        String[] item = itemStr.split(",");
        // Only the first comma-separated entry is taken as the mode name, so "A,B" gives "A".
        itemStr = item[0];
        String valueStr = "";
        if(resultMap.containsKey("value")){
            valueStr = (String) resultMap.get("value");
        }
        // When the response has no usable value, the mode name is mapped to a fallback name
        // instead, so "Burst" gives "Burst Number" and an unmapped mode gives "".
        if (valueStr == null || (valueStr.equals("") && item[0] != null)) {
            valueStr = exchangeValue(item[0]);
        }
        return valueStr;
    }

    public boolean hasValue(){
        // Returns true only when the current-mode response contains a "value" key, even an empty
        // one; a non-200 status gives false.
        String url = CameraParmeras.BaseUrl+"getcurworkmode.cgi";
        final HttpResult result = HttpProxy.doHttpGetForContent(url);
        if(result.statusCode!= 200){
            Log.d("908908809", "getCurModeItemValue:  -----------------  "+result.statusCode+"     "+url+"    "+result.content);
            return false;
        }
        Log.d("908908809", "getCurModeItemValue:  -----------------  "+url);
        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        StringParser.getMap2(result.content,rspMap);
        if(rspMap.containsKey("value")){
            Log.d("908908809", "hasValue:  ------------------   有");
            return true;
        }else{
            Log.d("908908809", "hasValue:  ------------------   没有");
        }
        return false;
    }

    public boolean shortOrSloweContral(){
        // Sends the record command for the current work mode and reports only whether the camera
        // answered with status 200; the body is ignored.
        String url = CameraParmeras.BaseUrl +"record.cgi?-cmd="+ G.dv.Strmode;
        if (url.contains(" ")) {
            url =url.replaceAll(" ","%20");
        }
        final HttpResult result = HttpProxy.doHttpGetForContent(url);
        return result.statusCode == 200;
    }

    /**
     * Maps a work mode name to the name of the setting that holds its value; both lapse modes give
     * "TimeLapse" and any unlisted name gives "".
     */
    private String exchangeValue(String itemName){
        if (itemName.equals("TimerPhoto")) {
            return "Self-Timer";
        }else if(itemName.equals("Burst")){
            return "Burst Number";
        }else if(itemName.equals("PhotoLapse")){
            return "TimeLapse";
        }else if(itemName.equals("VideoLapse")){
            return "TimeLapse";
        }else if(itemName.equals(CameraParmeras.NewQuickStories)){
            // x2Video 把时长改为 Video Duration
            if(DV.cameraInfors.getName().toLowerCase().contains("x2") ){
                return  "Video Duration";
            }else{
                return  "Duration";
            }
        }else if(itemName.equals(CameraParmeras.NewLapseBurst)) {
            return "Number";
        }
        return "";
    }

    public TreeMap<String,String> getCurModeMap(String curMode){
        // Returns the parsed second-level menu response for curMode in the current work mode, or
        // null on a non-200 status. Only spaces in the URL are escaped.
        String url = CameraParmeras.BaseUrl +"getsecondmenuitem.cgi?-workmode="+G.dv.Strmode+"&-name="+curMode;
        if (url.contains(" ")) {
            url = url.replaceAll(" ", "%20");
        }
        Log.d("12315643513", "getCurModeMap:  --------------------------   "+url);
        final HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode != 200) {
            return null;
        }
        Log.d("12315643513", "getCurModeMap:  ----------------aaaaaaaa----------   "+result.content);

        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        StringParser.getMap2(result.content,rspMap);
        return rspMap;
    }

    public TreeMap<String ,String> getCurModeResolution(){
        // Same request as getCurModeMap, with the name fixed to Resolution.
        String url = CameraParmeras.BaseUrl +"getsecondmenuitem.cgi?-workmode="+G.dv.Strmode+"&-name=Resolution";
        if (url.contains(" ")) {
            url =url.replaceAll(" ","%20");
        }
        Log.d("12315643513", "getCurModeMap:  --------------------------   "+url);
        final HttpResult result = HttpProxy.doHttpGetForContent(url);
        if (result.statusCode != 200) {
            return null;
        }
        Log.d("12315643513", "getCurModeMap:  --------------------------   "+result.content);

        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        StringParser.getMap2(result.content,rspMap);
        return rspMap;
    }
    /**
     * 获取车机模块设置选项
     * @param itemValue 传过来的第一级选项
     */
    public String[] getDeviceSupportParms(String itemValue){
        // Same lookup as getModelSupportParms but for work mode System. getItem2 calls it once per
        // item, so building the system list sends one request per row.
        String url = "" ;
        //含空格的名称先进行编码
        String str = itemValue;
        if (itemValue.contains(" ")) {
            str = Uri.encode(itemValue,"UTF-8");
        }
        url = CameraParmeras.BaseUrl + "getsecondmenuitem.cgi?-workmode=System&-name=" + str;
        Log.d("45646465", "getSupportParms:  ---------020-----  "+url);

        if (url.contains(" ")) {
            url.replaceAll(" ","%20");
        }
        final HttpResult result = HttpProxy.doHttpGetForContent(url);

        if(result.statusCode!= 200){
            return null;
        }
        Log.d("45646465", "getSupportParms:  -------11-------  "+result.content);

        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        StringParser.getMap2(result.content,rspMap);
        Log.d("45646465", "getSupportParms:  ------22--------  "+rspMap.toString());

        // Returns the comma-separated entries of "item". A failed request or an empty list gives
        // null, which getItem2 treats as zero supported values.
        if(!TextUtils.isEmpty(rspMap.get("item"))){
            String[] itemName = rspMap.get("item").split(",");
            String valueStr =  rspMap.get("value");
            return itemName;
        }
        return null;
    }

    public void getWifiInfor() {
        // Fetches the Wi-Fi info and hands the whole parsed map to getWifiInforListener. A non-200
        // status returns without calling the listener.
        String wifiUrl = CameraParmeras.BaseUrl +"getwifi.cgi";
        if (wifiUrl.contains(" ")) {
            wifiUrl.replaceAll(" ","%20");
        }
        final HttpResult result = HttpProxy.doHttpGetForContent(wifiUrl);
        if (result.statusCode != 200) {
            Log.d("45646465", "getWifiInfor:  ----------------  "+result.content+"    "+result.statusCode);
            return;
        }
        TreeMap<String,String> rspMap = new TreeMap<String,String>();
        StringParser.getMap2(result.content,rspMap);
        Log.d("45646465", "getSupportParms:  ------22--------  "+rspMap.toString());
        // The listener is called without a null check, so setGetWifiInforListener must be called
        // before getWifiInfor, or this throws NullPointerException.
        getWifiInforListener.getWifiIsFinish(rspMap);
    }

    /**
     * The single receiver for getWifiInfor results; setting it again replaces the previous one.
     */
    public GetWifiInforListener getWifiInforListener;
    public void setGetWifiInforListener(GetWifiInforListener getWifiInforListener){
        this.getWifiInforListener = getWifiInforListener;
    }
}
