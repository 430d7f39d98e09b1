/*
 * Parses a googleStoreConfig holding an empty chipsStoreCategory element. It expects
 * GoogleStoreConfig.ReadXML to create the nested object even though that object has no products.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.GoogleStoreConfig;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class GoogleStoreConfig_HappyPath_Test {

    private static String xml = "<googleStoreConfig>" + "   <chipsStoreCategory>" + "   </chipsStoreCategory>" + "</googleStoreConfig>";
    GoogleStoreConfig result;

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = GoogleStoreConfig.ReadXML(root);
    }

    @Test
    public void should_contain_an_empty_chipStoreCategory() throws Exception {
        // Checks presence only; the contents of the category are asserted by the
        // ChipsStoreCategory tests.
        AssertJUnit.assertNotNull(result.chipsStoreCategory);
    }
}
