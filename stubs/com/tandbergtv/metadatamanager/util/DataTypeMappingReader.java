/*
 * Stand-in for the host platform's data type mapping (not part of this program): the data types
 * of ECMF field xpaths, read from datatypes.properties beside this class; an xpath not listed
 * there has no mapped data type.
 */
package com.tandbergtv.metadatamanager.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DataTypeMappingReader {

    private static final DataTypeMappingReader INSTANCE = new DataTypeMappingReader();

    private final Properties dataTypes = new Properties();

    private DataTypeMappingReader() {
        try (InputStream is = DataTypeMappingReader.class.getResourceAsStream("datatypes.properties")) {
            dataTypes.load(is);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataTypeMappingReader getInstance() {
        return INSTANCE;
    }

    /** The data type of an ECMF xpath, or null when the mapping names none. */
    public String determineDataType(String ecmfXPath) {
        return ecmfXPath == null ? null : dataTypes.getProperty(ecmfXPath);
    }
}
