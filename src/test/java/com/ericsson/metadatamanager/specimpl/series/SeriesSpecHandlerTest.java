/*
 * Imports series documents through SeriesSpecHandler and SeriesTranslator and checks the alias,
 * ECMF document, identifier and search fields that HostExample prints. A document without a Series
 * element gives a null alias on import, but makes the translator throw when it is called directly.
 */
package com.ericsson.metadatamanager.specimpl.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.metadatamanager.specimpl.IdentifierRules;
import com.tandbergtv.metadatamanager.exception.TranslationException;

import example.HostExample;
import org.junit.Test;

public class SeriesSpecHandlerTest {

    private static final String D = "src/test/resources/spec/";

    private static String importDocument(String doc) throws Exception {
        return HostExample.importDocument(SeriesSpecHandler.class.getName(), SeriesTranslator.class.getName(),
                D + "series.map", D + doc);
    }

    @Test
    public void importsASeriesDocument() throws Exception {
        String out = importDocument("series.xml");
        assertTrue(out.startsWith("Alias: series\nECMF document:\n<ECMFSpec>\n    <Series assetId=\"500\">\n"));
        // The SER-42 id becomes an equality search on /Fields/Identifier/Id of Series assets.
        assertTrue(out.endsWith("Series identifier: SER-42 {SERIES_IDENTIFIER=SER-42} valid: true\n"
                + "Search fields: [Series:/Fields/Identifier/Id EQ [SER-42]]\n"));
        assertEquals("Alias: null\n", importDocument("offer.xml"));
    }

    @Test(expected = TranslationException.class)
    public void translatingWithoutASeriesElementFails() throws Exception {
        new SeriesTranslator().translate(HostExample.parse(D + "offer.xml"));
    }

    @Test
    public void identifierRules() {
        // With mapped set to true, getTTVPaths must throw for SERIES_IDENTIFIER.
        IdentifierRules.check(new SeriesIdentifier(), new SeriesIdentifier(), "SERIES_IDENTIFIER", true, true);
    }
}
