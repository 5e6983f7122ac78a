/*
 * Stand-in for the host content platform's title lists (not part of this program): one named
 * metadata value of an asset list entry, a string or an integer.
 */
package com.tandbergtv.cms.contentmgmt.titlelist.entities;

public class AssetListElementMetadata {

    private final String name;
    private final String stringValue;
    private final Long integerValue;

    public AssetListElementMetadata(String name, String stringValue, Long integerValue) {
        this.name = name;
        this.stringValue = stringValue;
        this.integerValue = integerValue;
    }

    public String getName() {
        return name;
    }

    public String getStringValue() {
        return stringValue;
    }

    public Long getIntegerValue() {
        return integerValue;
    }
}
