/*
 * Parses a serverConfig with no child elements and expects ServerConfig.ReadXML to give empty
 * strings, not nulls, for facebookId, queryParams and assetBaseURL.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.ServerConfig;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class ServerConfig_Empty_Test {
    /**
     * The element holds only newline text, so whitespace inside it must not be taken as a value
     * for any field.
     */
    public static String xml = "<serverConfig>\n" +
            "</serverConfig>\n";
    private ServerConfig result;

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = ServerConfig.ReadXML(root);
    }

    @Test
    public void should_return_empty_object() throws Exception {
        AssertJUnit.assertEquals("", result.facebookId);
        AssertJUnit.assertEquals("", result.queryParams);
        AssertJUnit.assertEquals("", result.assetBaseURL);
    }
}
