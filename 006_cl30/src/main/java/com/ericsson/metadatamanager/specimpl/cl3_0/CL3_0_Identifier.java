/*
 * Holds the identifying value of a document as one field, read from and written back under a
 * single XPath key pointing at the Offer element's uriId attribute. getSpecIdentifiers and
 * setSpecIdentifiers exchange that value through a map keyed by the XPath. getTTVPaths turns the
 * same key into its mapped TTV path. Equality and hashing depend on this one value alone.
 */
package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.util.MappingFileParser;

import java.util.HashMap;
import java.util.Map;

public class CL3_0_Identifier extends IdentifierBase {
    
    private static final long   serialVersionUID     = -8112844616094249184L;
    private static String       OFFER_URI_XPATH      = "ADI3/Offer/@uriId";
        
    private String              offerUri;

    public String getOfferUri() {
        return offerUri;
    }

    public Map<String, String> getSpecIdentifiers() {
        
        Map<String, String> map = new HashMap<String, String>();
        map.put(OFFER_URI_XPATH, offerUri);
        
        return map;
        
    }

    public Map<String, String> getTTVPaths() {
                     
        Map<String, String> ttvPaths = new HashMap<String, String>();
        // A blank mapping result is rejected with an unchecked exception.
        String mapped = MappingFileParser.getMapping(getMappingResourceUrl(), OFFER_URI_XPATH);
        if(mapped.trim().length()==0)
            throw new RuntimeException("Identifying field: " + OFFER_URI_XPATH + " cannot be mapped to TTV xpath.");
       
        ttvPaths.put(OFFER_URI_XPATH, mapped);

        return ttvPaths;

    }

    /**
     * Null and the empty string both count as invalid, but whitespace-only text counts as valid.
     */
    public boolean isValidIdentifier() {
       if(this.offerUri == null || this.offerUri.equals(""))
           return false;
       else
           return true;
    }

    /**
     * @param offerUri the offerUri to set
     */
    public void setOfferUri(String offerUri) {
        this.offerUri = offerUri;
    }

    public void setSpecIdentifiers(Map<String, String> identifiers) {
        // An absent key leaves the current value untouched, while a present key mapped to null
        // clears it.
        if(identifiers.containsKey(OFFER_URI_XPATH))
            setOfferUri(identifiers.get(OFFER_URI_XPATH));
        
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        
        if (! (o instanceof CL3_0_Identifier)){
            return false;
        }
        
        CL3_0_Identifier another = (CL3_0_Identifier) o;
        
        // Two null values compare as equal.
        return isEqual(offerUri,another.offerUri);
    }

    private  boolean isEqual(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    @Override
    public int hashCode() {
        int h1 = offerUri != null ? offerUri.hashCode() : 0;
        // A null value hashes to (0+7)*13 = 91.
        return (h1 + 7)*13;
    }

    @Override
    public String toString() {
        // Returns null when no value has been set.
        return this.offerUri;
    }
    
}
