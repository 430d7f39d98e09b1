/*
 * Wraps one self-closing audioArchive inside audioConfig and parses it with AudioConfig.ReadXML.
 * The tests check that the first list entry keeps the name, version and path written into the
 * markup.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.AudioConfig;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class AudioConfig_HappyPath_Test {

    public static String name = "mobile";
    public static String version = "3f8bc77b84167cf716f3552f28387c59";
    public static String path = "audio/mobile/DDIAAC.dat";
    /**
     * Static fields initialise in textual order, so name, version and path must stay above this
     * line for the concatenation to see their values.
     */
    public static String xml = "<audioConfig>" + "   <audioArchive  name=\"" + name + "\" version=\"" + version + "\" path=\"" + path + "\" />" + "</audioConfig>";

    AudioConfig result;

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = AudioConfig.ReadXML(root);
    }

    @Test
    public void maintained_audioArchive_name() throws Exception {
        // get(0) throws IndexOutOfBoundsException if no archive was read, so a missing child fails
        // here rather than as a value mismatch.
        AssertJUnit.assertEquals(name, result.audioArchives.get(0).name);

    }

    @Test
    public void maintained_audioArchive_version() throws Exception {
        AssertJUnit.assertEquals(version, result.audioArchives.get(0).version);

    }

    @Test
    public void maintained_audioArchive_path() throws Exception {
        AssertJUnit.assertEquals(path, result.audioArchives.get(0).path);

    }
}
