/*
 * Stand-in for the host content platform's search criteria (not part of this program): a column a
 * title search returns, the value at an xpath of the title's asset at an asset path.
 */
package com.ericsson.cms.criteria;

public class SearchColumn {

    private final String assetPath;
    private final String xpath;

    public SearchColumn(String assetPath, String xpath, FieldType fieldType, String dataType, boolean sortable) {
        this.assetPath = assetPath;
        this.xpath = xpath;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getXpath() {
        return xpath;
    }
}
