/*
 * Imports the offer document with ECMFSpecHandler and ECMFTranslator, then exports it. The checks
 * cover the printed alias, the document kept as given, the Package element with its Title and
 * Movie children, a time code field, and identifier 10 reported valid in both directions.
 */
package com.ericsson.metadatamanager.specimpl.ecmf;

import static org.junit.Assert.assertTrue;

import com.ericsson.metadatamanager.specimpl.IdentifierRules;

import example.HostExample;
import org.junit.Test;

public class ECMFSpecHandlerTest {

    private static final String D = "src/test/resources/spec/";

    @Test
    public void importsAndExportsAnECMFDocument() throws Exception {
        String out = HostExample.importDocument(ECMFSpecHandler.class.getName(), ECMFTranslator.class.getName(),
                D + "ecmf.map", D + "offer.xml");
        assertTrue(out.startsWith("Alias: ECMF\nECMF document (the spec document unchanged):\n<ECMFSpec documentId"));
        assertTrue(out.endsWith("ECMF identifier: 10 valid: true\n"));
        out = HostExample.export(ECMFSpecHandler.class.getName(), D + "ecmf.map", D + "offer.xml", null);
        assertTrue(out.startsWith("<ECMFSpec>\n    <Package id=\"OFFR10\">\n        <Title id=\"TITL11\"/>\n"
                + "        <Movie id=\"MOVI12\"/>\n    </Package>\n    <Fields>\n"));
        assertTrue(out.contains("<TimeCodeTwo>00:20:00:00</TimeCodeTwo>"));
        assertTrue(out.endsWith("Identifier: 10 valid: true\n"));
    }

    @Test
    public void identifierRules() {
        // With mapped set to false, getTTVPaths must map "/@assetId" to itself rather than throw.
        IdentifierRules.check(new ECMF_Identifier(), new ECMF_Identifier(), "/@assetId", false, true);
    }
}
