/*
 * Exports the offer document through AzukiSpecHandler and checks the output. It must start with
 * the processing instruction and a media element for TITL11 with its ampersand escaped, and end by
 * reporting an empty, invalid identifier.
 */
package com.ericsson.metadatamanager.specimpl.azuki_ingestion_metadata;

import static org.junit.Assert.assertTrue;

import example.HostExample;
import org.junit.Test;

public class AzukiSpecHandlerTest {

    @Test
    public void exportsAMediaDocument() throws Exception {
        String d = "src/test/resources/spec/";
        String out = HostExample.export(AzukiSpecHandler.class.getName(), d + "azuki.map", d + "offer.xml", null);
        assertTrue(out.startsWith("<?javax.xml.transform.disable-output-escaping ?>\n<media id=\"TITL11\">\n"
                + "    <title>Up &amp; Away</title>\n"));
        assertTrue(out.endsWith(" {} valid: false\n"));
    }
}
