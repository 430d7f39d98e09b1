/*
 * Builds an audioArchive element from three known attribute values and parses it with
 * AudioArchive.ReadXML. One test per field checks that name, version and path come back unchanged.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.AudioArchive;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class AudioArchive_HappyPath_Test {

    AudioArchive result;
    private String name = "mobile";
    private String version = "3f8bc77b84167cf716f3552f28387c59";
    private String path = "audio/mobile/DDIAAC.dat";
    /**
     * The attributes are spliced in from the fields above, so editing a field changes both the
     * input and the expected value. The element also holds whitespace text, which the parse has to
     * pass over without touching the attributes.
     */
    public String xml = "<audioArchive " + " name=\"" + name + "\"" + " version=\"" + version + "\"" + " path=\"" + path + "\" >\n" + " </audioArchive>";

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = AudioArchive.ReadXML(root);
    }

    @Test
    public void name_should_be_equal() {
        AssertJUnit.assertEquals(name, result.name);
    }

    @Test
    public void version_should_be_equal() {
        AssertJUnit.assertEquals(version, result.version);
    }

    @Test
    public void path_should_be_equal() {
        AssertJUnit.assertEquals(path, result.path);
    }

}
