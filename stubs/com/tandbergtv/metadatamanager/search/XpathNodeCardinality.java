/*
 * Stand-in for the host platform's search schema (not part of this program): one node of a field
 * xpath and whether it may occur many times.
 */
package com.tandbergtv.metadatamanager.search;

public class XpathNodeCardinality {

    private final String xpath;
    private final boolean multiple;

    public XpathNodeCardinality(String xpath, boolean multiple) {
        this.xpath = xpath;
        this.multiple = multiple;
    }

    @Override
    public String toString() {
        return xpath.substring(xpath.lastIndexOf('/') + 1) + (multiple ? "=many" : "=once");
    }
}
