/*
 * Parses an audioArchive element that has no attributes through AudioArchive.ReadXML. It expects
 * empty strings, not nulls, for path, name and version. setUp runs before each test, so every
 * assertion sees a freshly parsed object.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.AudioArchive;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class AudioArchive_Empty_Test {

    public AudioArchive result;
    public static String xml = "<audioArchive></audioArchive>";

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = AudioArchive.ReadXML(root);
    }

    @Test
    public void should_return_an_empty_result() {
        // Comparing against an empty string fails when a field is null, so this pins the
        // empty-string default for missing attributes.
        AssertJUnit.assertEquals("", result.path);
        AssertJUnit.assertEquals("", result.name);
        AssertJUnit.assertEquals("", result.version);
    }
}
