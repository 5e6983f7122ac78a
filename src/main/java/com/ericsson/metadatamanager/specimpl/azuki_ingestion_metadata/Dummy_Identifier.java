/*
 * Placeholder identifier that keeps no state: each getter returns a new empty map, incoming
 * identifiers are dropped, and it never reports itself valid.
 */
package com.ericsson.metadatamanager.specimpl.azuki_ingestion_metadata;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;

import java.util.HashMap;
import java.util.Map;

public class Dummy_Identifier extends IdentifierBase {

    private static final long serialVersionUID = 7725764781252136633L;

    @Override
    public Map<String, String> getSpecIdentifiers() {

        Map<String, String> map = new HashMap<String, String>();

        return map;
    }
    
    @Override
    public Map<String, String> getTTVPaths() {

        Map<String, String> ttvPaths = new HashMap<String, String>();

        return ttvPaths;
    }

    @Override
    public void setSpecIdentifiers(final Map<String, String> identifiers) {
        // identifiers are not stored
        
    }

    /**
     * Constant false, whatever search service or mapping URL was set.
     */
    @Override
    public boolean isValidIdentifier() {

        return false;
    }

}
