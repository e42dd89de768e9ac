/*
 * Reads an update description from an XML stream into a map keyed by the tag names version, info,
 * url and name, each holding its element's trimmed text. Other tags are skipped, a repeated tag
 * keeps its last value, a missing one is absent, and the stream is closed even when parsing
 * throws.
 */
package com.minerex.util.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析服务器上的 version.xml：version（版本号）、info（更新说明）、url（APK 地址）、name（APK 文件名）
 */
public class UpdateInfoParser {

    public HashMap<String, String> parse(InputStream inputStream) throws Exception {
        HashMap<String, String> info = new HashMap<String, String>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("version".equals(tag) || "info".equals(tag) || "url".equals(tag) || "name".equals(tag)) {
                        // nextText leaves the parser on the matching end tag, so the next() below
                        // steps past that element.
                        info.put(tag, parser.nextText().trim());
                    }
                }
                eventType = parser.next();
            }
        } finally {
            inputStream.close();
        }
        return info;
    }
}
