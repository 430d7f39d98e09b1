/*
 * Parses a chipsStoreCategory that holds six chipsProductDef elements. It checks that
 * ChipsStoreCategory.ReadXML returns them in document order, with the key, productID and
 * productDesc attributes landing in key, id and desc. The expected objects and the XML come from
 * one static array, so the markup and the assertions stay in step.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.ChipsProductDef;
import com.cydavan.models.ChipsStoreCategory;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class ChipsStoreCategory_HappyPath_Test {

    /**
     * Must be declared before xml, because that static initialiser reads it and a forward
     * reference there would not compile.
     */
    private static ChipsProductDef[] _chipsProducts = new ChipsProductDef[]{
            new ChipsProductDef("150000", "150000chips", "$150,000 CHIPS"),
            new ChipsProductDef("750000", "750000chips", "$750,000 CHIPS"),
            new ChipsProductDef("2500000", "2500000chips", "$2,500,000 CHIPS"),
            new ChipsProductDef("12000000", "12000000Chips", "$12,000,000 CHIPS"),
            new ChipsProductDef("35000000", "35000000chips", "$35,000,000 CHIPS"),
            new ChipsProductDef("100000000", "100000000chips", "$100,000,000 CHIPS")
    };

    /**
     * Each line writes one entry's key, id and desc into quoted attributes. The dollar signs and
     * commas in the descriptions need no XML escaping there.
     */
    public static String xml = "<chipsStoreCategory>" +
            "  <chipsProductDef key=\"" + _chipsProducts[0].key + "\" productID=\"" + _chipsProducts[0].id + "\" productDesc=\"" + _chipsProducts[0].desc + "\"/>\n" +
            "  <chipsProductDef key=\"" + _chipsProducts[1].key + "\" productID=\"" + _chipsProducts[1].id + "\" productDesc=\"" + _chipsProducts[1].desc + "\"/>\n" +
            "  <chipsProductDef key=\"" + _chipsProducts[2].key + "\" productID=\"" + _chipsProducts[2].id + "\" productDesc=\"" + _chipsProducts[2].desc + "\"/>\n" +
            "  <chipsProductDef key=\"" + _chipsProducts[3].key + "\" productID=\"" + _chipsProducts[3].id + "\" productDesc=\"" + _chipsProducts[3].desc + "\"/>\n" +
            "  <chipsProductDef key=\"" + _chipsProducts[4].key + "\" productID=\"" + _chipsProducts[4].id + "\" productDesc=\"" + _chipsProducts[4].desc + "\"/>\n" +
            "  <chipsProductDef key=\"" + _chipsProducts[5].key + "\" productID=\"" + _chipsProducts[5].id + "\" productDesc=\"" + _chipsProducts[5].desc + "\"/>\n" +
            "</chipsStoreCategory>\n";

    ChipsStoreCategory result;

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = ChipsStoreCategory.ReadXML(root);
    }

    @Test
    public void should_contain_the_correct_products() throws Exception {
        // Indexes the parsed list by array position, so the order must match. Fewer parsed entries
        // make get(i) throw, while extra parsed entries go unchecked.
        int length = _chipsProducts.length;
        for (int i = 0; i < length; i++) {
            AssertJUnit.assertEquals(_chipsProducts[i].key, result.productDefs.get(i).key);
            AssertJUnit.assertEquals(_chipsProducts[i].id, result.productDefs.get(i).id);
            AssertJUnit.assertEquals(_chipsProducts[i].desc, result.productDefs.get(i).desc);
        }
    }
}
