package com.cydavan.modules.utils;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads a key-value list from an XML resource into a Bundle: in the element named name, each
 * child's "name" attribute maps to its text, e.g. {@code <currencies><item name="US">USD</item>}.
 */
public final class XmlBundleReader {

    public static Bundle getResourceXmlBundle(Resources resources, String name, int xmlId)
            throws XmlPullParserException, IOException {
        Bundle bundle = new Bundle();
        XmlResourceParser parser = resources.getXml(xmlId);
        try {
            boolean inList = false;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (name.equals(parser.getName())) {
                        inList = true;
                    } else if (inList) {
                        key = parser.getAttributeValue(null, "name");
                    }
                } else if (event == XmlPullParser.TEXT && key != null) {
                    bundle.putString(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    key = null;
                    if (name.equals(parser.getName())) {
                        inList = false;
                    }
                }
            }
        } finally {
            parser.close();
        }
        return bundle;
    }
}
