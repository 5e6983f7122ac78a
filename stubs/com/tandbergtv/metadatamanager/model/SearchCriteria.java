/*
 * Stand-in for the host platform's metadata model (not part of this program): the values an asset
 * search must match, by TTV xpath.
 */
package com.tandbergtv.metadatamanager.model;

import java.util.LinkedHashMap;

public class SearchCriteria extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
