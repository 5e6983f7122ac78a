/*
 * Stand-in for the host content platform's search criteria (not part of this program): a column a
 * title search returns, the value at an xpath of the title's asset at an asset path.
 */
package com.ericsson.cms.criteria;

public class SearchColumn {

    private final String assetPath;
    private final String xpath;
    private final FieldType fieldType;
    private final String dataType;
    private final boolean sortable;

    public SearchColumn(String assetPath, String xpath, FieldType fieldType, String dataType, boolean sortable) {
        this.assetPath = assetPath;
        this.xpath = xpath;
        this.fieldType = fieldType;
        this.dataType = dataType;
        this.sortable = sortable;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getXpath() {
        return xpath;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public String getDataType() {
        return dataType;
    }

    public boolean isSortable() {
        return sortable;
    }
}
