/*
 * Stand-in for the host platform's search schema (not part of this program).
 */
package com.tandbergtv.metadatamanager.search;

import java.util.ArrayList;
import java.util.List;

public class SearchSchemaHelper {

    public List<XpathNodeCardinality> getXpathCardinality(String assetPath, String fieldXpath) {
        return new ArrayList<XpathNodeCardinality>(); // TODO
    }
}
