/*
 * Holds one spec identifier, the value under the key /@assetId, and converts it to and from maps
 * keyed by that path. getSpecIdentifiers and setSpecIdentifiers move the value out and in, and
 * getTTVPaths maps the path to itself. isValidIdentifier rejects null or empty values. Equality,
 * hashing and toString depend only on the id.
 */
package com.ericsson.metadatamanager.specimpl.ecmf;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * ECMF_Identifier inherits from IdentifierBase. The spec identifier is the
 * value found at the path /@assetId.
 * 
 */
public class ECMF_Identifier extends IdentifierBase {

    private static final long serialVersionUID = -8112844616094249184L;

    /**
     * Spec specific identifier path
     */
    private static String ID = "/@assetId";

    /**
     * Spec specific identifier member variable
     */
    private String id;

    public Map<String, String> getSpecIdentifiers() {
        Map<String, String> specIdentifiers = new HashMap<String, String>();
        // A null id is still stored, so the map always holds exactly one entry.
        specIdentifiers.put(ID, id);

        return specIdentifiers;
    }

    /**
     *
     * @see IdentifierBase
     */
    public Map<String, String> getTTVPaths() {
        Map<String, String> paths = new HashMap<String, String>();

        paths.put(ID, ID);

        return paths;
    }

    /**
     *
     * @see IdentifierBase
     */
    public boolean isValidIdentifier() {
        if ((id == null) || id.equals(""))
            return false;

        return true;
    }

    /**
     * sets the identifier.
     * 
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @see IdentifierBase
     */
    public void setSpecIdentifiers(Map<String, String> extractMap) {
        // A map without the key leaves the current id unchanged rather than clearing it.
        if (extractMap.containsKey(ID)) {
            setId(extractMap.get(ID));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj instanceof ECMF_Identifier) == false) {
            return false;
        }
        ECMF_Identifier other = (ECMF_Identifier) obj;
        // id
        return isEqual(id, other.id);
    }

    private boolean isEqual(String one, String another) {
        // Two nulls count as equal, so unset identifiers compare equal.
        return (one == null ? another == null : one.equals(another));
    }

    @Override
    public int hashCode() {
        int result = 7;
        int idHashCode = (id != null ? id.hashCode() : 0);
        // For example, a null id gives 13 * (7 + 0) = 91, and equal ids give equal hashes,
        // matching equals.
        result = 13 * (result + idHashCode);
        return result;
    }

    @Override
    public String toString() {
        // Returns null when no id is set.
        return id;
    }

}
