/*
 * Stand-in for the host platform's data type mapping (not part of this program).
 */
package com.tandbergtv.metadatamanager.util;

public class DataTypeMappingReader {

    private static final DataTypeMappingReader INSTANCE = new DataTypeMappingReader();

    public static DataTypeMappingReader getInstance() {
        return INSTANCE;
    }

    /** The data type of an ECMF xpath, or null when the mapping names none. */
    public String determineDataType(String ecmfXPath) {
        return null; // TODO
    }
}
