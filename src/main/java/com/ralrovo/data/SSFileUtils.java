/*
 * Lazily created singleton that starts a device connection after a storage-permission check and
 * translates English UI strings into the default locale's language. changeStr picks one of three
 * lookups by camera type: a JSON array file, LanguageUtil, or an XML file of lanstr elements. The
 * two file lookups read the same path, built from G.localUpdateDataPath and
 * CameraParmeras.VersionNo. The last matched camera type is kept in lastCamerInfoType and used
 * whenever current camera info is null. changeStr and both file lookups return the input unchanged
 * when nothing matches.
 */
package com.ralrovo.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ralvelix.ui.LanguageUtil;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.ConnectDevice;
import com.selnelor.dv.ui.model.CameraInfors;
import com.ralrovo.data.connect.SSConnectDevice;
import com.ralrovo.util.CameraInforLocalDataUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * @Description: 文件处理方法
 */
public class SSFileUtils {

    /**
     * Camera type remembered from the last changeStr call that had camera info; it is read when
     * current info is null.
     */
    private String lastCamerInfoType = "";


    private static SSFileUtils instance;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SSFileUtils getInstance() {
        if (instance == null) {
            instance = new SSFileUtils();
        }
        return instance;
    }

    private SSFileUtils() {

    }

    /**
     * Connects through SSConnectDevice only when WRITE_EXTERNAL_STORAGE is granted. Otherwise it
     * posts a toast to the main looper, so the toast can show even when this runs off the main
     * thread, and returns without connecting.
     */
    public void getLanguageJson(Context context) {
        boolean hasSDpermisson = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasSDpermisson) {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, com.callario.xtugo.R.string.no_file_search, Toast.LENGTH_SHORT).show());
            return;
        }

        SSConnectDevice.getInstance().connect(context);
    }

    /**
     * Same permission gate as getLanguageJson, but it connects through ConnectDevice instead.
     */
    public void getLanguageXml(Context context) {
        boolean hasSDpermisson = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasSDpermisson) {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, com.callario.xtugo.R.string.no_file_search, Toast.LENGTH_SHORT).show());
            return;
        }

        ConnectDevice.getInstance().connect(context);
    }


    /**
     * The language key is the default locale's language code, with _HK added for Hong Kong; for
     * example, zh with country HK gives zh_HK. It must match the key or attribute names in the
     * translation files.
     */
    public String changeStr(String s) {
        String language = Locale.getDefault().getLanguage();
        if (Locale.getDefault().getCountry().equals("HK")) {
            language = language + "_HK";
        }
        CameraInfors infors = CameraInforLocalDataUtils.getInstance().getCameraInfors();
        Log.e("changeStr", "DV.cameraInfors=" + infors);

        // Current camera info takes priority. SSC8838, SSC8826 and SSC8838C are all stored as
        // SSC8838 and use the JSON file. H75N uses LanguageUtil. Any type containing Hi is stored
        // as-is and uses the XML file. A type that matches none of these leaves lastCamerInfoType
        // unchanged.
        if (infors != null) {//以实时获取的camerinfor为准
            if (infors.getType().equals("SSC8838") || infors.getType().equals("SSC8826") || infors.getType().equals("SSC8838C")) {
                lastCamerInfoType = "SSC8838";
                return getReplaceValueForJson(s, language);
            } else if (infors.getType().equals("H75N")) {
                lastCamerInfoType = "H75N";
                return LanguageUtil.getInstance().replaceLocaleString(s);
            } else if (infors.getType().contains("Hi")) {//海思系列
                lastCamerInfoType = infors.getType();
                return getReplaceValueForXml(s, language);
            }

        } else {//以最后缓存的camerinfor为准
            // With no current info, the remembered type chooses the same branches. Because the
            // first group is stored as SSC8838, only SSC8838, H75N or a type containing Hi can be
            // found here.
            if (lastCamerInfoType.equals("SSC8838") || lastCamerInfoType.equals("SSC8826") || lastCamerInfoType.equals("SSC8838C")) {
                lastCamerInfoType = "SSC8838";
                return getReplaceValueForJson(s, language);
            } else if (lastCamerInfoType.equals("H75N")) {
                lastCamerInfoType = "H75N";
                return LanguageUtil.getInstance().replaceLocaleString(s);
            } else if (lastCamerInfoType.contains("Hi")) {//海思系列
                return getReplaceValueForXml(s, language);
            }

        }
        return s;
    }

    /**
     * 读取txt文件内容
     *
     * @param path 文件路径
     * @return str  返回文件内容
     */
    public String readTxtFile(String path) {
        // Decodes the file as UTF-8 and returns its lines joined with no separator. Returns null
        // when the path is not a regular file or reading throws.
        String str = null;
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) { //判断文件是否存在
                InputStreamReader instr = new InputStreamReader(new FileInputStream(file), "UTF-8");//考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(instr);
                StringBuilder builder = new StringBuilder();
                while (true) {
                    if (!((str = bufferedReader.readLine()) != null)) break;
                    builder.append(str);

                }
                instr.close();
                return builder.toString();
            } else {
                System.out.println("找不到指定的文件");
            }
        } catch (Exception e) {
            System.out.println("读取文件内容出错");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 图传语言json
     * @param s
     * @param language
     * @return
     */
    public String getReplaceValueForJson(String s, String language) {
        Log.d("5656321", "getReplaceValue:  ---------------   传值  " + s);
        // Expects a JSON array of objects, each with an en key and one key per language code.
        String filePath = G.localUpdateDataPath.getAbsolutePath() + "/";
        String fileName = CameraParmeras.VersionNo + ".txt";
        String ret = readTxtFile(filePath + fileName);//读取txt文件内容
        if (ret != null) {
            try {
                JSONArray jsonArray = new JSONArray(ret);
                // Returns the first object whose en value equals s. If that object has no key for
                // the language, getString throws, and the catch leads to returning s.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String en = jsonObject.getString("en");
                    if (en != null && en.equals(s)) {
                        //当前s是数组中的第i个字符串
                        return jsonObject.getString(language);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * 海思语言xml
     * @param s         key值
     * @param language  切换的语言
     * @return
     */
    //读取xml文件 获取替换值
    public String getReplaceValueForXml(String s, String language) {
        Log.d("5656321", "getReplaceValue:  ---------------   传值  " + s);
        /**获取XML数据*/
        String filePath = G.localUpdateDataPath.getAbsolutePath() + "/";
        String fileName = CameraParmeras.VersionNo + ".txt";

        // Same file as the JSON lookup, but parsed as XML, so it must hold lanstr elements with an
        // en attribute and one attribute per language code.
        File xmlPath = new File(filePath + fileName);
        //新建一个读取XML的工厂实例，就相当于打开XML文件
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null; //获取DOM结构模型树
        NodeList list;         //节点列表

        // parse throws SAXException on malformed content and IOException on an unreadable file;
        // both are caught below, and s is returned.
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(xmlPath);
            //获取所有名字为lanstr的节点
            list = document.getElementsByTagName("lanstr");
            //遍历list
            for (int i = 0; i < list.getLength(); i++) {
                //获取attributes
                NamedNodeMap namedNodeMap = list.item(i).getAttributes();
                //遍历attributes，之后和要搜索的关键字进行比较，如果一致就返回它的另一个语言属性
                for (int j = 0; j < namedNodeMap.getLength(); j++) {
                    // The outer attribute loop only looks for en. Once en equals s, the inner loop
                    // scans the same attributes for the language name and returns its value. If
                    // that element lacks the language, the search goes on to later lanstr
                    // elements.
                    if (namedNodeMap.item(j).getNodeName().equals("en") && namedNodeMap.item(j).getNodeValue().equals(s)) {
                        //当前s是字符串中的第i个字符串
                        Log.d("5656321", "getReplaceValue:  ----------2222222--------   进来了");
                        for (int k = 0; k < namedNodeMap.getLength(); k++) {
                            if ((namedNodeMap.item(k).getNodeName().equals(language))) {
                                Log.d("5656321", "getReplaceValue:  ----------3333333--------   进来了");
                                String xString = namedNodeMap.item(k).getNodeValue();
                                Log.d("5656321", "getReplaceValue:  ------找到了--------    " + xString);
                                return xString;
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException e2) {
            Log.d("852412221", "getReplaceValue:  ----------ParserConfigurationException-------------       " + e2);
            e2.printStackTrace();
        } catch (SAXException e) {
            Log.d("852412221", "getReplaceValue:  ----------SAXException-------------       " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("852412221", "getReplaceValue:  ----------IOException-------------       " + e);
            e.printStackTrace();
        }
        return s;
    }

}
