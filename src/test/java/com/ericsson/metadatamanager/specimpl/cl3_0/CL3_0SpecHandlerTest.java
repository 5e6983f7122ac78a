/*
 * Runs CL3_0SpecHandler exports through HostExample on test documents, optionally with a
 * properties file of referenced titles or playlist entries, and checks the ADI3 output. Other
 * tests check which TITLE xpaths belong to the spec and run the three CL3_0 identifier classes
 * through the shared rules.
 */
package com.ericsson.metadatamanager.specimpl.cl3_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.metadatamanager.specimpl.IdentifierRules;
import com.tandbergtv.metadatamanager.exception.TranslationException;

import java.io.File;

import example.HostExample;
import org.junit.Test;

public class CL3_0SpecHandlerTest {

    private static final String D = "src/test/resources/spec/";
    /**
     * Identifier key: the uriId attribute of the offer asset.
     */
    private static final String OFFER = "ADI3/Asset[@xsi:type='offer:OfferType']/@uriId";

    private static String export(String doc, String services) throws Exception {
        return HostExample.export(CL3_0SpecHandler.class.getName(), D + "cl30.map", D + doc,
                services == null ? null : D + services);
    }

    private static int count(String s, String part) {
        // The -1 limit keeps trailing empty strings, so a match at the very end still counts:
        // "aXbX" split on "X" gives three parts, which is two matches. The part is treated as a
        // regex.
        return s.split(part, -1).length - 1;
    }

    @Test
    public void exportsCategoriesTimeCodesCustomFieldsAndTheOfferId() throws Exception {
        String out = export("offer.xml", null);
        // A category with markets holds one Market element for each market; a category without
        // markets is written as an empty element.
        assertTrue(out.contains("<Category Text=\"Movies/Drama\">\n            <Market>US</Market>\n"
                + "            <Market>CA</Market>\n        </Category>"));
        assertTrue(out.contains("<Category Text=\"Kids\"/>"));
        // The Signal id is checked only against a 36-character hex-and-hyphen pattern, not against
        // a fixed value.
        assertTrue(out.matches("(?s).*<ericsson:Signal id=\"[-0-9a-f]{36}\" timeCode=\"00:20:00:00\" type=\"Two\"/>.*"));
        assertTrue(out.contains("<CustomField name=\"Genre\" value=\"Drama\"/>"));
        assertFalse(out.contains("CategoriesTmp") || out.contains("TimeCodeOne/") || out.contains("TitleGroup"));
        assertTrue(out.endsWith("Identifier: OFFR10 {" + OFFER + "=OFFR10} valid: true\n"));
    }

    @Test
    public void referencedTitlesBecomeSegmentRefsInOrder() throws Exception {
        String out = export("offer.xml", "refs.properties");
        // Runtime comes from endNPT: 3725 s is 1 h 2 min 5 s and 2700 s is 45 min. Both refs come
        // before the Asset, in position order.
        assertTrue(out.contains("<ericsson:SegmentRef assetId=\"TITL101\" endNPT=\"3725.000000\" position=\"1\" "
                + "providerId=\"example.com\" runtime=\"PT1H2M5S\" startNPT=\"0\"/>\n    <ericsson:SegmentRef "
                + "assetId=\"TITL102\" endNPT=\"2700.000000\" position=\"2\" providerId=\"example.org\" "
                + "runtime=\"PT0H45M0S\" startNPT=\"0\"/>\n    <Asset"));
        assertFalse(out.contains("TitleGroup") || out.contains("example.net"));
        // Blank reference properties still yield a SegmentRef, with an empty assetId and
        // providerId.
        assertTrue(export("offer.xml", "refs-empty.properties")
                .contains("<ericsson:SegmentRef assetId=\"\" providerId=\"\"/>"));
    }

    @Test
    public void playlistEntriesReplaceThePlaceholder() throws Exception {
        String out = export("playlist.xml", "playlist.properties");
        assertEquals(3, count(out, "<ericsson:SegmentRef "));
        // An end of 90.5 s gives a runtime of PT0H1M30S, in whole seconds only. NPT values carry
        // six decimals, and uriId joins the provider, ContentGroup and the asset id.
        assertTrue(out.contains("<ericsson:SegmentRef endNPT=\"90.500000\" optional=\"true\" position=\"1\" "
                + "runtime=\"PT0H1M30S\" segmentID=\"intro\" startNPT=\"0.000000\" "
                + "uriId=\"example.com/ContentGroup/TITL101\">\n            <ericsson:DisplayType>HIDDEN<"));
        assertTrue(out.contains("<ericsson:IsResumeEnabled>true</"));
        assertTrue(out.contains("scale=\"0.0,100\" type=\"trick\"/>\n                <core:TrickModeExclusion "
                + "xmlns:core=\"http://www.cablelabs.com/namespaces/metadata/xsd/core/1\" type=\"pause\"/>\n"));
        // The first entry's window, duration and restriction values keep any private: prefix in
        // this output.
        assertTrue(out.contains("<ericsson:OnDiskWindowStart>2024-01-01T00:00:00Z</ericsson:OnDiskWindowStart>\n"
                + "                <ericsson:OnDiskMinDuration>PT30M</ericsson:OnDiskMinDuration>\n"
                + "                <ericsson:RollsRestricted>PRE_ROLLS</ericsson:RollsRestricted>\n"
                + "                <ericsson:RollsRestricted>private:LATE_ROLLS</ericsson:RollsRestricted>\n"
                + "                <ericsson:ContentRestricted>AUDIO</ericsson:ContentRestricted>\n"
                + "                <ericsson:ContentRestricted>private:SMELL</"));
        // the end past the title's 2700 s is clamped for the runtime: 2700 - 60 s
        assertTrue(out.contains("endNPT=\"9999.000000\" optional=\"false\" position=\"2\" runtime=\"PT0H44M0S\" "
                + "segmentID=\"segment_2\" startNPT=\"60.000000\" uriId=\"example.org/ContentGroup/TITL102\">"));
        // These window and duration limits belong to the second entry.
        assertTrue(out.contains("<ericsson:OnDiskWindowEnd>2024-12-31T23:59:59Z</ericsson:OnDiskWindowEnd>\n"
                + "                <ericsson:OnDiskMaxDuration>PT120M</ericsson:OnDiskMaxDuration>\n"
                + "                <ericsson:OnDiskMaxDurationAfterView>PT48M</"));
        // The third entry has no NPT values, so its runtime is the title's full 3725 s.
        assertTrue(out.contains("<ericsson:SegmentRef position=\"3\" runtime=\"PT1H2M5S\" segmentID=\"main\" "
                + "uriId=\"example.com/ContentGroup/TITL101\"/>\n    </Asset>\n"));
        // list 99 is missing and "xyz" is no number: their placeholders are removed and nothing
        // added; "abc" is skipped
        assertTrue(out.contains("<Asset xsi:type=\"title:TitleType\"/>\n</ADI3>"));
        // No SegmentRefID placeholder survives in the output.
        assertFalse(out.contains("SegmentRefID"));
        try {
            // An entry that points at an asset of an invalid type aborts the whole export with a
            // TranslationException.
            export("playlist.xml", "badlist.properties");
            fail();
        } catch (TranslationException e) {
            assertTrue(e.getMessage().startsWith("Segment references an invalid asset type"));
        }
    }

    @Test
    public void customFieldsArePartOfTheSpec() throws Exception {
        CL3_0SpecHandler h = new CL3_0SpecHandler();
        h.setMappingResourceUrl(new File(D + "cl30.map").toURI().toURL());
        // Any CustomField name is accepted through the [@name=X] form; VodPlaylistId counts for
        // TITLE but not for MOVIE.
        assertTrue(h.isXPathPartOfSpec("TITLE", "/Fields/CustomFields/CustomField[@name=X]/@value"));
        assertTrue(h.isXPathPartOfSpec("TITLE", "/Fields/VodPlaylistId"));
        assertFalse(h.isXPathPartOfSpec("TITLE", "/Fields/Rating"));
        assertFalse(h.isXPathPartOfSpec("MOVIE", "/Fields/VodPlaylistId"));
    }

    @Test
    public void identifiers() {
        IdentifierRules.check(new CL3_0_Identifier(), new CL3_0_Identifier(), OFFER, true, true);
        IdentifierRules.check(new CL3_0_I01_Identifier(), new CL3_0_I01_Identifier(), OFFER, true, true);
        // R15 keys its identifier on the Offer element's uriId instead of the offer asset's. With
        // mapped set to true, getTTVPaths must throw for all three classes.
        IdentifierRules.check(new CL3_0_R15_Identifier(), new CL3_0_R15_Identifier(), "ADI3/Offer/@uriId", true, true);
    }
}
