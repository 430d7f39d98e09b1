/*
 * Parses an audioConfig element with no children and expects AudioConfig.ReadXML to return an
 * empty audioArchives list.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.AudioConfig;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class AudioConfig_Empty_Test {
    AudioConfig result;
    public static String xml = "<audioConfig></audioConfig>";

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(xml);
        result = AudioConfig.ReadXML(root);
    }

    @Test
    public void should_return_empty_list_of_audio_archives() throws Exception {
        // Calling size() on a null list throws, so this test also fails if the list is left unset
        // rather than empty.
        AssertJUnit.assertEquals(0, result.audioArchives.size());
    }
}
