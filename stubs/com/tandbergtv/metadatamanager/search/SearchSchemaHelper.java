/*
 * Stand-in for the host platform's search schema (not part of this program): tells, for each node
 * of a field xpath, whether the ECMF schema lets it occur once or many times. The nodes that may
 * repeat are listed in repeating-nodes.txt beside this class; the stand-in's schema has one Fields
 * type for every asset type, so the asset path does not change the answer.
 */
package com.tandbergtv.metadatamanager.search;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchSchemaHelper {

    private static final List<String> REPEATING = load();

    private static List<String> load() {
        try (InputStream is = SearchSchemaHelper.class.getResourceAsStream("repeating-nodes.txt")) {
            return Arrays.asList(new String(is.readAllBytes(), StandardCharsets.UTF_8).split("\\s*\n\\s*"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One entry per node of the field xpath (Fields included), in order. */
    public List<XpathNodeCardinality> getXpathCardinality(String assetPath, String fieldXpath) {
        List<XpathNodeCardinality> nodes = new ArrayList<XpathNodeCardinality>();
        String xpath = "";
        for (String step : fieldXpath.substring(1).split("/")) {
            xpath = xpath + "/" + step;
            nodes.add(new XpathNodeCardinality(xpath, REPEATING.contains(xpath)));
        }
        return nodes;
    }
}
