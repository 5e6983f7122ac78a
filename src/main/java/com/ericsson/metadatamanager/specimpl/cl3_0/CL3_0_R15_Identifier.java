package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.util.MappingFileParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Identifier bean for CableLabs Spec 3.0 content
 *
 */
public class CL3_0_R15_Identifier extends IdentifierBase {

    private static final long serialVersionUID = -8112844616094249184L;
    
    /**
     * This path is the key in both getSpecIdentifiers and getTTVPaths, and the lookup key in
     * setSpecIdentifiers.
     */
    private static String OFFER_URI_XPATH = "ADI3/Offer/@uriId";

    private String offerUri;

    /**
     * Constructor
     */
    public CL3_0_R15_Identifier() {
        super();
    }
    
    /**
     * @return the offerUri
     */
    public String getOfferUri() {
        return offerUri;
    }

    @Override
    public Map<String, String> getSpecIdentifiers() {
        Map<String, String> m = new HashMap<String, String>();
        m.put(OFFER_URI_XPATH,offerUri);
        return m;
    }
    
    @Override
    public Map<String,String> getTTVPaths() {
        Map<String,String> ttvPaths = new HashMap<String,String>();
        // An empty mapping is rejected, since this identifier cannot be located without the mapped
        // path.
        String offerUriXpath = MappingFileParser.getMapping(getMappingResourceUrl(),OFFER_URI_XPATH);
        if(offerUriXpath.trim().length() == 0) {
            throw new RuntimeException("Identifying field: " + OFFER_URI_XPATH + " cannot be mapped to TTV xpath.");
        } else {
            ttvPaths.put(OFFER_URI_XPATH, offerUriXpath);
        }
        return ttvPaths;
    }

    @Override
    public boolean isValidIdentifier() {
        // A null or empty offerUri makes the identifier invalid. A blank string of spaces still
        // passes.
        if (offerUri == null || offerUri.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * @param offerUri the offerUri to set
     */
    public void setOfferUri(String offerUri) {
        this.offerUri = offerUri;
    }

    @Override
    public void setSpecIdentifiers(Map<String,String> identifiers) {
       // A missing key leaves offerUri unchanged. A key mapped to null sets offerUri to null.
       if(identifiers.containsKey(OFFER_URI_XPATH)) setOfferUri(identifiers.get(OFFER_URI_XPATH));
    }

    /**
     * customize equals method for CL3.0 R15 implementation
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Subclasses can compare equal to this class when their offerUri values match.
        if (!(o instanceof CL3_0_R15_Identifier)) {
            return false;
        }

        CL3_0_R15_Identifier another = (CL3_0_R15_Identifier) o;
        return isEqual(this.offerUri, another.offerUri);
    }

    /**
     * compare s1 and s2 objects field
     * 
     * @param s1
     * @param s2
     * @return true when s1 and s2 are identical; otherwise false
     */
    private boolean isEqual(String s1, String s2) {
        // Two null values count as equal, so two identifiers that both lack an offerUri are equal.
        return (s1 == null ? s2 == null : s1.equals(s2));
    }

    /**
     * hashCode method of (CL3.0 R15) identifier bean. This implementation
     * ensures that if s1.getOfferUri().equals(s2.getOfferUri()) then
     * s1.hashCode and s2.hashCode() are equal.
     * 
     */
    @Override
    public int hashCode() {
        int h1 = (this.offerUri != null) ? this.offerUri.hashCode() : 0;
        // Derived only from offerUri, matching equals. A null offerUri gives (0 + 7) * 13 = 91;
        // int overflow simply wraps.
        return (h1 + 7) * 13;
    }
    
    @Override
    public String toString(){
        // This returns null when offerUri is unset.
        return this.offerUri;
    }
}
