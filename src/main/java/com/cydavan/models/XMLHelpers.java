package com.cydavan.models;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Small DOM helpers shared by the config models' ReadXML methods.
 */
public class XMLHelpers {

    public static boolean isElement(Node node) {
        return node != null && node.getNodeType() == Node.ELEMENT_NODE;
    }

    /**
     * Text of the first element named tagName under root, or "" when there is none.
     */
    public static String GetElementValue(Element root, String tagName) {
        NodeList nl = root.getElementsByTagName(tagName);
        if (nl.getLength() > 0 && isElement(nl.item(0))) {
            return nl.item(0).getTextContent();
        }
        return "";
    }

    /**
     * Parses the XML text and returns its document element.
     */
    public static Element convertStringToXMLDocument(String xml) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
}
