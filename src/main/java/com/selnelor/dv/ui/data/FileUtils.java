/*
 * Translates UI strings using an XML language table named VersionNo plus .txt, under the path from
 * G.localUpdateDataPath. Each lanstr element carries one attribute per language code. A lookup
 * finds the element whose source attribute equals the given text and returns that element's
 * attribute for the target code. When nothing matches or the file can't be read or parsed, it
 * returns the input text. The list and single-string helpers add a Hong Kong suffix to the target
 * code before calling getReplaceValue, and every lookup parses the whole file again.
 * getLanguageXml checks storage permission and then starts ConnectDevice.
 */
package com.selnelor.dv.ui.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.callario.xtugo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.ConnectDevice;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileUtils {
    private static FileUtils instance;

    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    private FileUtils() {

    }


    /**
     * The file name is only used in the log line. Without WRITE_EXTERNAL_STORAGE granted, a toast
     * is posted to the main looper, so this can be called from any thread, and no connection
     * starts.
     */
    public void getLanguageXml(Context context) {
        G.localUpdateDataPath.getAbsolutePath();
        String fileName =CameraParmeras.VersionNo+".txt";
        Log.d("45643532","getLanguageXml:  ------------------  "+fileName);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, R.string.no_file_search, Toast.LENGTH_SHORT).show());
            return;
        }
        ConnectDevice.getInstance().connect(context);

    }

    /**
     * Rewrites each item's name in place. When the device country is HK, a code such as zh becomes
     * zh_HK, so the zh_HK attribute is read instead. Each item triggers its own parse of the file,
     * so 20 items means 20 reads.
     */
    public void replaceItemName(ArrayList<SettingItemModel> list, String code) {
        String country=Locale.getDefault().getCountry();
        if (country.equals("HK")) {
            code=code+"_"+country;
        }
        for (int i = 0; i < list.size(); i++) {
            String name = getReplaceValue(list.get(i).getItemName(), code);
            System.out.println("fffffffff:"+name);
            list.get(i).setItemName(name);
        }
    }

    /**
     * Same in-place translation and HK handling as replaceItemName, applied to model names.
     */
    public void replaceModelName(ArrayList<NewAppModelItem> list, String code) {
        Log.d("5656321","replaceItemName: -----------------------   "+code);
        String country=Locale.getDefault().getCountry();
        if (country.equals("HK")) {
            code=code+"_"+country;
        }
        for (int i = 0; i < list.size(); i++) {
            String name = getReplaceValue(list.get(i).getModelName(), code);
            list.get(i).setModelName(name);

        }
    }

    /**
     * Single-string form of the same lookup, with the same HK suffix on the target code.
     */
    public String changeStr(String name, String code) {
        Log.d("5656321","changeStr:  -----------------   "+code);
        String country=Locale.getDefault().getCountry();
        if (country.equals("HK")) {
            code=code+"_"+country;
        }
        return getReplaceValue(name, code);
    }

    /**
     * Unlike changeStr, this changes the source attribute, not the target. With a zh device
     * language the text is matched against the zh_HK attribute. Any other language, such as fr, is
     * used as the attribute name unchanged.
     */
    public String changeStr2(String name, String code) {
        String language=Locale.getDefault().getLanguage();
        if (language.equals("zh")) {
            language=language+"_HK";
        }
        return getReplaceValue2(name, code,language);
    }



    /**
     * Works like getReplaceValue, except the text is matched against the attribute named localName
     * instead of en.
     */
    public String getReplaceValue2(String name, String code,String localName) {
        Log.d("5656321","getReplaceValue:  ---------------   传值  "+name);
        String path = G.localUpdateDataPath.getAbsolutePath() + "/";
        String fileName =CameraParmeras.VersionNo+".txt";
        File file = new File(path + fileName);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setExpandEntityReferences(false);
        try {
            // If the first setFeature throws, the second is never tried; the parser is built
            // either way.
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // parser does not support these features
        }

        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(file);
            NodeList nodeList = document.getElementsByTagName("lanstr");
            for (int i = 0; i < nodeList.getLength(); i++) {//遍历lan标签
                Node lanstrNode = nodeList.item(i);
                NamedNodeMap namedNodeMap = lanstrNode.getAttributes();    //获取每个lanstr结点下的属性
                for (int j = 0; j < namedNodeMap.getLength(); j++) {//遍历每个属性结点，键值对
                    if (namedNodeMap.item(j).getNodeName().equals(localName) && namedNodeMap.item(j).getNodeValue().equals(name)) {
                        Log.d("5656321","getReplaceValue:  ----------2222222--------   进来了");
                        for (int k = 0; k < namedNodeMap.getLength(); k++) {
                            if (namedNodeMap.item(k).getNodeName().equals(code)) {
                                Log.d("5656321","getReplaceValue:  ----------3333333--------   进来了");
                                String value = namedNodeMap.item(k).getNodeValue();
                                Log.d("5656321","getReplaceValue:  ------找到了--------    "+value);
                                return value;
                            }

                        }

                    }
                }


            }
            return name;
        } catch (ParserConfigurationException e) {
            Log.d("852412221","getReplaceValue:  ----------ParserConfigurationException-------------       "+e);
            e.printStackTrace();
        } catch (SAXException e) {
            Log.d("852412221","getReplaceValue:  ----------SAXException-------------       "+e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("852412221","getReplaceValue:  ----------IOException-------------       "+e);
            e.printStackTrace();
        }
        return name;
    }


    public String getReplaceValue(String name, String code) {
        Log.d("5656321","getReplaceValue:  ---------------   传值  "+name);
        String path = G.localUpdateDataPath.getAbsolutePath() + "/";
        String fileName =CameraParmeras.VersionNo+".txt";
        File file = new File(path + fileName);

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setExpandEntityReferences(false);
        try {
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // parser does not support these features
        }

        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.parse(file);
            NodeList nodeList = document.getElementsByTagName("lanstr");
            for (int i = 0; i < nodeList.getLength(); i++) {//遍历lan标签
                Node lanstrNode = nodeList.item(i);
                NamedNodeMap namedNodeMap = lanstrNode.getAttributes();    //获取每个lanstr结点下的属性
                for (int j = 0; j < namedNodeMap.getLength(); j++) {//遍历每个属性结点，键值对
                    // Example: with name Burst Photo and code de, an element whose en attribute is
                    // Burst Photo returns its de attribute. If that element has no de attribute,
                    // the search moves on, so a later lanstr with the same en text can still
                    // supply one.
                    if (namedNodeMap.item(j).getNodeName().equals("en") && namedNodeMap.item(j).getNodeValue().equals(name)) {
                        Log.d("5656321","getReplaceValue:  ----------2222222--------   进来了");
                        for (int k = 0; k < namedNodeMap.getLength(); k++) {
                            if (namedNodeMap.item(k).getNodeName().equals(code)) {
                                Log.d("5656321","getReplaceValue:  ----------3333333--------   进来了");
                                String value = namedNodeMap.item(k).getNodeValue();
                                Log.d("5656321","getReplaceValue:  ------找到了--------    "+value);
                                return value;
                            }

                        }

                    }
                }


            }
            // No element matched, so the input comes back unchanged.
            return name;
        } catch (ParserConfigurationException e) {
            Log.d("852412221","getReplaceValue:  ----------ParserConfigurationException-------------       "+e);
            e.printStackTrace();
        } catch (SAXException e) {
            Log.d("852412221","getReplaceValue:  ----------SAXException-------------       "+e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("852412221","getReplaceValue:  ----------IOException-------------       "+e);
            e.printStackTrace();
        }
        // Reached only after a parse or read failure, such as a missing file; the caller gets the
        // untranslated input.
        return name;
    }

}
