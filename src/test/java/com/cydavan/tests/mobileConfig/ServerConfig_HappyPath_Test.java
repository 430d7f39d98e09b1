/*
 * Parses a serverConfig with assetBaseURL, queryParams and fbAppID children. Each test checks one
 * parsed text value against the field it was built from, and the fbAppID element is expected to
 * fill the facebookId field.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.ServerConfig;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class ServerConfig_HappyPath_Test {

    public static String assetUrl = "http://dev.assets.example/";
    /**
     * Written entity-escaped because it goes into element text. The parser decodes the entity, so
     * the parsed value is ?mobile_sound=true&appcache=true.
     */
    public static String queryParams = "?mobile_sound=true&amp;appcache=true";
    public static String facebookId = "YOUR_FACEBOOK_APP_ID";

    public static String xml = "<serverConfig>\n" +
            "  <assetBaseURL>" + assetUrl + "</assetBaseURL>\n" +
            "  <queryParams>" + queryParams + "</queryParams>\n" +
            "  <fbAppID>" + facebookId + "</fbAppID>\n" + "</serverConfig>\n";
    ServerConfig result;

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = ServerConfig.ReadXML(root);
    }

    @Test
    public void should_have_correct_asset_url() throws Exception {
        AssertJUnit.assertEquals(assetUrl, result.assetBaseURL);
    }

    @Test
    public void should_have_correct_query_params() throws Exception {
        // The replace builds that decoded form, so the test fails if the parser keeps the entity
        // or drops the ampersand.
        AssertJUnit.assertEquals(queryParams.replace("&amp;", "&"), result.queryParams);
    }


    @Test
    public void should_have_correct_facebookId() throws Exception {
        AssertJUnit.assertEquals(facebookId, result.facebookId);
    }
}
