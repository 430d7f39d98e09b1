/*
 * Parses a productConfig holding an empty googleStoreConfig element and expects
 * ProductConfig.ReadXML to create the nested object. It is the counterpart of the empty test,
 * where the field stays null.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.ProductConfig;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class ProductConfig_HappyPath_Test {

    ProductConfig result;
    /**
     * Only whitespace sits between the tags, so the nested element has no children and the test
     * checks presence alone.
     */
    public String xml  = "<productConfig>"
                       + "   <googleStoreConfig>"
                       + "   </googleStoreConfig>"
                       + "</productConfig>";

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = ProductConfig.ReadXML(root);
    }

    @Test
    public void should_contain_an_empty_googleStoreConfig() throws Exception{
        AssertJUnit.assertNotNull(result.googleStoreConfig);
    }
}
