/*
 * Exports a package with playlist entries through OpenStreamVODSpecHandler, where each entry
 * becomes a Segment App_Data whose value is itself escaped segment markup. It also checks how
 * OpenStreamVODIdentifier is constructed, validated, compared and updated.
 */
package com.ericsson.metadatamanager.specimpl.osvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import example.HostExample;
import org.junit.Test;

public class OpenStreamVODSpecHandlerTest {

    @Test
    public void segmentAppDataExpandsPerListEntry() throws Exception {
        String d = "src/test/resources/spec/";
        String out = HostExample.export(OpenStreamVODSpecHandler.class.getName(), d + "osvod.map", d + "osvod.xml",
                d + "playlist.properties");
        // The segment markup sits inside an attribute value, so its quotes appear as &quot; and
        // its angle brackets as &lt; and &gt;.
        String q = "&quot;";
        // NPT values are whole milliseconds, so 90.5 s becomes 90500. List values are joined by
        // commas without the private: prefix, and attributes appear in name order.
        assertTrue(out.contains("<App_Data App=\"MOD\" Name=\"Segment\" Value=\"&lt;segment assetID=" + q + "PKG101"
                + q + " contentRestricted=" + q + "AUDIO,SMELL" + q + " displayRestricted=" + q + "HIDDEN" + q
                + " endNPT=" + q + "90500" + q + " position=" + q + "1" + q + " providerID=" + q + q
                + " rollsRestricted=" + q + "PRE_ROLLS,LATE_ROLLS" + q + " segmentID=" + q + "1" + q
                + " segmentName=" + q + "Intro" + q + " startNPT=" + q + "0" + q + " trickModeRestricted=" + q
                + "ff,Pause" + q + " usage=" + q + "OPTIONAL" + q + "/&gt;\"/>\n"));
        // Here 9999 s becomes 9999000, with no clamp to the title's length.
        assertTrue(out.contains("Value=\"&lt;segment assetID=" + q + "TITL102" + q + " endNPT=" + q + "9999000" + q
                + " position=" + q + "2" + q + " providerID=" + q + "example.org" + q + " segmentID=" + q + "2"));
        // An entry with no NPT values or restrictions keeps only assetID, position, an empty
        // providerID and segmentID.
        assertTrue(out.contains("Value=\"&lt;segment assetID=" + q + "MOVI101" + q + " position=" + q + "3" + q
                + " providerID=" + q + q + " segmentID=" + q + "3" + q + "/&gt;\"/>\n                </Metadata>"));
        // the Segment of the playlist id "abc" is dropped
        assertFalse(out.contains("Value=\"abc\""));
        assertTrue(out.contains("<AMS Asset_ID=\"PKG30\" Provider_ID=\"example.com\"/>"));
        assertTrue(out.endsWith(" {Asset_ID=PKG30, Provider_ID=example.com} valid: true\n"));
    }

    @Test
    public void identifierRules() {
        try {
            // The no-argument identifier cannot map Asset_ID to a TTV xpath.
            new OpenStreamVODIdentifier().getTTVPaths();
            fail();
        } catch (RuntimeException e) {
            assertEquals("Identifying field: Asset_ID cannot be mapped to TTV xpath.", e.getMessage());
        }
        OpenStreamVODIdentifier a = new OpenStreamVODIdentifier("A", "P");
        assertTrue(a.isValidIdentifier());
        assertEquals(a, new OpenStreamVODIdentifier("A", "P"));
        assertEquals(a.hashCode(), new OpenStreamVODIdentifier("A", "P").hashCode());
        assertNotEquals(a, new OpenStreamVODIdentifier("A", "Q"));
        OpenStreamVODIdentifier blank = new OpenStreamVODIdentifier("A", " ");
        assertFalse(blank.isValidIdentifier());
        // A blank provider makes the identifier invalid, and two such identifiers are not equal
        // even when their fields match.
        assertNotEquals(blank, new OpenStreamVODIdentifier("A", " "));
        a.setSpecIdentifiers(Collections.singletonMap("Asset_ID", "B"));
        assertEquals("B", a.getAssetId());
        // Replacing the spec map with Asset_ID alone updates the asset id but leaves the
        // identifier invalid.
        assertFalse(a.isValidIdentifier());
        a.setSpecIdentifiers(null);
        assertEquals(null, a.getAssetId());
    }
}
