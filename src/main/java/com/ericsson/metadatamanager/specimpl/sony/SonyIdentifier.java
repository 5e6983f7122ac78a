/*
 * Identifies a package by one vendor ID held under a fixed XPath key, which setSpecIdentifiers
 * fills from a map and getSpecIdentifiers returns as a one-entry map. getTTVPaths looks up that
 * same key in the mapping resource to find its target path, and isValidIdentifier accepts only a
 * non-empty ID.
 */
package com.ericsson.metadatamanager.specimpl.sony;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.util.MappingFileParser;

import java.util.HashMap;
import java.util.Map;

public class SonyIdentifier extends IdentifierBase {
    
    private static final long serialVersionUID = 5979444561150970773L;
    private static String VENDOR_ID_XPATH = "/package/video/vendor_id";
    private String vendorId;
    
    public SonyIdentifier() {
        super();
    }
    
    public Map<String, String> getSpecIdentifiers() {
        Map<String, String> map = new HashMap<String,String>();
        map.put(VENDOR_ID_XPATH, vendorId);
        return map;
    }

    @Override
    public Map<String, String> getTTVPaths() {
        Map<String, String> ttvPaths = new HashMap<String,String>();
        String vendorIdXpath = MappingFileParser.getMapping(getMappingResourceUrl(), VENDOR_ID_XPATH);
        // A blank mapping raises an unchecked exception, so callers never receive a map with an
        // empty target path.
        if(vendorIdXpath.trim().length() == 0) {
            throw new RuntimeException("Identifying field: " + VENDOR_ID_XPATH + " cannot be mapped to TTV xpath.");
        }
        ttvPaths.put(VENDOR_ID_XPATH, vendorIdXpath);
        return ttvPaths;
    }

    public boolean isValidIdentifier() {
        return vendorId != null && !vendorId.equals("");
    }

    @Override
    public void setSpecIdentifiers(Map<String, String> identifiers) {
        // An absent key leaves any earlier vendor ID in place instead of clearing it.
        if(identifiers.containsKey(VENDOR_ID_XPATH)) {
            vendorId = identifiers.get(VENDOR_ID_XPATH);
        }
    }
    
}
