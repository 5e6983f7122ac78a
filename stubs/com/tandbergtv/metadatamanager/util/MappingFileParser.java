/*
 * Stand-in for the host platform's mapping file parser (not part of this program). The mapping
 * file is this stand-in's own plain text format, one entry a line:
 *
 *   <asset type> <TTV xpath> <spec xpath or identifier name>
 *
 * The asset type is the type name (PACKAGE, TITLE, MOVIE, SERIES, ...); the TTV xpath holds no
 * blanks; the third column is the rest of the line and may hold blanks, '=', quotes, [@a='b']
 * predicates and ns: prefixes, e.g.
 *
 *   PACKAGE /Fields/Identifier/Id ADI3/Asset[@xsi:type='offer:OfferType']/@uriId
 *   SERIES  /Fields/Identifier/Id SERIES_IDENTIFIER
 *
 * A spec xpath whose first step is the spec's root element also places the field when an asset
 * is exported (see SingleTitleSpecHandler); any other third column (an identifier name) only
 * answers getMapping. A line "xmlns:p <uri>" declares a prefix used in spec xpaths; the exported
 * root element carries it. Blank lines and lines starting with '#' are skipped.
 */
package com.tandbergtv.metadatamanager.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MappingFileParser {

    /** The entries of each mapping file read so far, by its URL: the hooks ask for them per field. */
    private static final Map<String, List<String[]>> ENTRIES = new ConcurrentHashMap<String, List<String[]>>();

    private MappingFileParser() {
    }

    /** The TTV xpath mapped to a spec xpath or identifier name, blank when there is none. */
    public static String getMapping(URL mappingResourceUrl, String specXPath) {
        for (String[] e : getEntries(mappingResourceUrl)) {
            if (e[2].equals(specXPath)) {
                return e[1];
            }
        }
        return "";
    }

    /** The file's lines as {asset type or xmlns:p, TTV xpath or namespace uri, spec xpath}; none without a file. */
    public static List<String[]> getEntries(URL mappingResourceUrl) {
        if (mappingResourceUrl == null) {
            return new ArrayList<String[]>();
        }
        return ENTRIES.computeIfAbsent(mappingResourceUrl.toString(), k -> read(mappingResourceUrl));
    }

    private static List<String[]> read(URL mappingResourceUrl) {
        List<String[]> entries = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(mappingResourceUrl.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] cols = line.split("\\s+", 3);
                entries.add(new String[] {cols[0], cols.length > 1 ? cols[1] : "", cols.length > 2 ? cols[2] : ""});
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read mapping file " + mappingResourceUrl, e);
        }
        return entries;
    }
}
