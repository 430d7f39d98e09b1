/*
 * Parses a full mobileConfig document, with serverConfig, productConfig and audioConfig sections,
 * through MobileConfig.ReadXML. It checks that each section lands in the matching field of the
 * result. The expected values live in instance fields that are also spliced into sampleConfig, so
 * input and assertions share one source. setUp parses afresh before every test, so no test depends
 * on another's state. Lists are compared by index, which requires the parser to keep document
 * order.
 */
package com.cydavan.tests.mobileConfig;

import com.cydavan.models.AudioArchive;
import com.cydavan.models.ChipsProductDef;
import com.cydavan.models.MobileConfig;
import com.cydavan.models.XMLHelpers;

import org.testng.AssertJUnit;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

public class MobileConfig_HappyPath_Test {

    MobileConfig result;
    /**
     * Feeds both the expected value and the XML declaration's version. The mobileConfig element's
     * own version attribute is the literal 1.0, so while both read 1.0 the assertion holds
     * whichever of the two MobileConfig stores. Setting this to a version the XML parser does not
     * accept makes the parse itself fail.
     */
    private String version = "1.0";
    private String assetUrl = "http://cdn.assets.example/";
    /**
     * Written entity-escaped because it goes into element text. The parser decodes &amp; to &, so
     * the parsed value is "one=1&two=2".
     */
    private String queryParams = "one=1&amp;two=2";
    private String facebookId = "12345678910";

    /**
     * The same six entries as in the standalone category test, here nested two levels deeper under
     * productConfig and googleStoreConfig.
     */
    private ChipsProductDef[] _chipsProducts = new ChipsProductDef[]{
            new ChipsProductDef("150000", "150000chips", "$150,000 CHIPS"),
            new ChipsProductDef("750000", "750000chips", "$750,000 CHIPS"),
            new ChipsProductDef("2500000", "2500000chips", "$2,500,000 CHIPS"),
            new ChipsProductDef("12000000", "12000000Chips", "$12,000,000 CHIPS"),
            new ChipsProductDef("35000000", "35000000chips", "$35,000,000 CHIPS"),
            new ChipsProductDef("100000000", "100000000chips", "$100,000,000 CHIPS")
    };

    /**
     * Built through the AudioArchive constructor only to hold expected values. The markup reads
     * them back out through the name, version and path fields.
     */
    public AudioArchive[] _archives = new AudioArchive[]{
            new AudioArchive("slots/classic", "0123456789abcdef", "foo/bar/fun.dat"),
            new AudioArchive("slots/euro", "012345689abcdefa", "foo/bar/fun2.dat"),
            new AudioArchive("slots/happyHour", "012345689abcdefb", "foo/bar/fun3.dat")
    };

    /**
     * Instance fields initialise in textual order, so every field used here must be declared above
     * it. The first archive element has a space before its closing slash and the others do not,
     * which XML treats the same.
     */
    public String sampleConfig =
            "<?xml version=\"" + version + "\" encoding=\"UTF-8\"?>\n" +
                    "<mobileConfig version=\"1.0\" platform=\"ios\">\n" +
                    "  <serverConfig>\n" +
                    "    <assetBaseURL>" + assetUrl + "</assetBaseURL>\n" +
                    "    <queryParams>" + queryParams + "</queryParams>\n" +
                    "    <fbAppID>" + facebookId + "</fbAppID>\n" +
                    "  </serverConfig>\n" +
                    "  <productConfig>\n" +
                    "    <googleStoreConfig>\n" +
                    "      <chipsStoreCategory>\n" +
                    "        <chipsProductDef key=\"" + _chipsProducts[0].key + "\" productID=\"" + _chipsProducts[0].id + "\" productDesc=\"" + _chipsProducts[0].desc + "\"/>\n" +
                    "        <chipsProductDef key=\"" + _chipsProducts[1].key + "\" productID=\"" + _chipsProducts[1].id + "\" productDesc=\"" + _chipsProducts[1].desc + "\"/>\n" +
                    "        <chipsProductDef key=\"" + _chipsProducts[2].key + "\" productID=\"" + _chipsProducts[2].id + "\" productDesc=\"" + _chipsProducts[2].desc + "\"/>\n" +
                    "        <chipsProductDef key=\"" + _chipsProducts[3].key + "\" productID=\"" + _chipsProducts[3].id + "\" productDesc=\"" + _chipsProducts[3].desc + "\"/>\n" +
                    "        <chipsProductDef key=\"" + _chipsProducts[4].key + "\" productID=\"" + _chipsProducts[4].id + "\" productDesc=\"" + _chipsProducts[4].desc + "\"/>\n" +
                    "        <chipsProductDef key=\"" + _chipsProducts[5].key + "\" productID=\"" + _chipsProducts[5].id + "\" productDesc=\"" + _chipsProducts[5].desc + "\"/>\n" +
                    "      </chipsStoreCategory>\n" +
                    "    </googleStoreConfig>\n" +
                    "  </productConfig>\n" +
                    "  <audioConfig>\n" +
                    "      <audioArchive name=\"" + _archives[0].name + "\" version=\"" + _archives[0].version + "\" path=\"" + _archives[0].path + "\" />\n" +
                    "      <audioArchive name=\"" + _archives[1].name + "\" version=\"" + _archives[1].version + "\" path=\"" + _archives[1].path + "\"/>\n" +
                    "      <audioArchive name=\"" + _archives[2].name + "\" version=\"" + _archives[2].version + "\" path=\"" + _archives[2].path + "\"/>\n" +
                    "  </audioConfig>\n" +
                    "</mobileConfig>";

    @BeforeMethod
    public void setUp() throws Exception {
        Element root = XMLHelpers.convertStringToXMLDocument(sampleConfig);
        result = MobileConfig.ReadXML(root);
    }

    @Test
    public void should_contain_mobile_version() throws Exception {
        AssertJUnit.assertEquals(version, result.version);
    }

    @Test
    public void should_contain_the_correct_assetUrl() throws Exception {
        AssertJUnit.assertEquals(assetUrl, result.serverConfig.assetBaseURL);
    }

    @Test
    public void should_contain_the_correct_queryParameters() throws Exception {
        // Comparing against the raw field would fail, because the parsed text holds a bare
        // ampersand where the field holds the entity.
        AssertJUnit.assertEquals(queryParams.replace("&amp;", "&"), result.serverConfig.queryParams);
    }


    @Test
    public void should_contain_the_correct_facebookId() throws Exception {
        AssertJUnit.assertEquals(facebookId, result.serverConfig.facebookId);
    }

    @Test
    public void should_contain_the_correct_products() throws Exception {
        int length = _chipsProducts.length;
        for (int i = 0; i < length; i++) {
            // Products are read through productConfig.productDefs directly rather than through a
            // googleStoreConfig field, so the assertion relies on that list being filled. A
            // shorter list makes get(i) throw.
            AssertJUnit.assertEquals(_chipsProducts[i].key, result.productConfig.productDefs.get(i).key);
            AssertJUnit.assertEquals(_chipsProducts[i].id, result.productConfig.productDefs.get(i).id);
            AssertJUnit.assertEquals(_chipsProducts[i].desc, result.productConfig.productDefs.get(i).desc);
        }
    }

    @Test
    public void should_contain_correct_number_of_audio_archives() throws Exception{
        // Checked separately because the index loop below would not notice extra archives; a count
        // mismatch surfaces missing and extra entries alike.
        AssertJUnit.assertEquals(_archives.length, result.audioConfig.audioArchives.size());
    }

    @Test
    public void should_contain_correct_audio_archive_data() throws Exception{
        int length = _archives.length;
        for(int i = 0; i < length; i++){
            AudioArchive original = _archives[i];
            // Pairs the expected and parsed entries by position, so the three archives must come
            // back in the order they were written.
            AudioArchive deserialized = result.audioConfig.audioArchives.get(i);
            AssertJUnit.assertEquals(original.name, deserialized.name);
            AssertJUnit.assertEquals(original.version, deserialized.version);
            AssertJUnit.assertEquals(original.path, deserialized.path);
        }
    }
}
