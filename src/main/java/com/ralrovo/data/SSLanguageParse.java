/*
 * Static form of the XML lookup. It translates an English string into the default locale's
 * language by scanning lanstr elements in the file named after CameraParmeras.VersionNo, and
 * returns the input unchanged when no translation is found or parsing fails.
 */
package com.ralrovo.data;

import com.selnelor.dv.biz.G;
import com.selnelor.dv.ui.config.CameraParmeras;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 备注：多语言解析XML文件
 */
public class SSLanguageParse {
    public static String exchangeStringLanguage(String string) {
        //获取当前语言环境
        String language = Locale.getDefault().getLanguage();
        // With the _HK suffix, Hong Kong selects its own attribute; for example, zh_HK is used
        // instead of zh.
        if (Locale.getDefault().getCountry().equals("HK")) {
            language = language + "_HK";
        }
        //获取XML数据
        String filePath = G.localUpdateDataPath.getAbsolutePath() + "/";
        String fileName = CameraParmeras.VersionNo + ".txt";

        File xmlPath = new File(filePath + fileName);
        //新建一个读取XML的工厂实例，就相当于打开XML文件
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = null; //获取DOM结构模型树
        Document document;
        NodeList list;         //节点列表

        try {
            documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // Every external entity resolves to empty input, so a DOCTYPE reference to an outside
            // file is not fetched during parsing.
            documentBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            document = documentBuilder.parse(xmlPath);
            //获取所有名字为lanstr的节点
            list = document.getElementsByTagName("lanstr");
            //遍历list
            for (int i = 0; i < list.getLength(); i++) {
                //获取attributes
                NamedNodeMap namedNodeMap = list.item(i).getAttributes();
                //遍历attributes，之后和要搜索的关键字进行比较，如果一致就返回它的另一个语言属性
                for (int j = 0; j < namedNodeMap.getLength(); j++) {
                    // Same match rule as SSFileUtils.getReplaceValueForXml: en must equal the
                    // input exactly, and then the attribute named by the language code supplies
                    // the result.
                    if (namedNodeMap.item(j).getNodeName().equals("en") && namedNodeMap.item(j).getNodeValue().equals(string)) {
                        //当前s是字符串中的第i个字符串
                        for (int k = 0; k < namedNodeMap.getLength(); k++) {
                            if ((namedNodeMap.item(k).getNodeName().equals(language))) {
                                return namedNodeMap.item(k).getNodeValue();
                            }
                        }
                    }
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e1) {
        }
        // Reached when no element matched, or when a parse or I/O exception was caught by the
        // empty handler.
        return string;
    }
}
