/*
 * Parses a chipsStoreCategory with no children through ChipsStoreCategory.ReadXML and expects an
 * empty productDefs list. The test also fails if the list is null, because size() would throw.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.ChipsStoreCategory;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class ChipsStoreCategory_Empty_Test {
    ChipsStoreCategory result;
    public static String xml = "<chipsStoreCategory></chipsStoreCategory>";

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = ChipsStoreCategory.ReadXML(root);
    }

    @Test
    public void should_contain_zero_products() throws Exception {
        AssertJUnit.assertEquals(0, result.productDefs.size());
    }
}
