/*
 * Stand-in for the host platform's mapping file parser (not part of this program).
 */
package com.tandbergtv.metadatamanager.util;

import java.net.URL;

public final class MappingFileParser {

    private MappingFileParser() {
    }

    /** The TTV xpath mapped to a spec xpath or identifier name, blank when there is none. */
    public static String getMapping(URL mappingResourceUrl, String specXPath) {
        return ""; // TODO
    }
}
