/*
 * Identifies an asset by one offer URI, exchanged through maps keyed by the XPath of the offer
 * asset's uriId attribute. getTTVPaths maps that XPath through the mapping resource, and equality
 * and hashing depend only on the offer URI.
 */
package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.util.MappingFileParser;

import java.util.HashMap;
import java.util.Map;

public class CL3_0_Identifier extends IdentifierBase {
	private static final long serialVersionUID = -8112844616094249184L;
	private static String OFFER_URI_XPATH = "ADI3/Asset[@xsi:type='offer:OfferType']/@uriId";
	private String offerUri;
	

	public String getOfferUri() {
		return offerUri;
	}

	@Override
	public Map<String, String> getSpecIdentifiers() {
		Map<String,String > map = new HashMap<>();
		map.put(OFFER_URI_XPATH, offerUri);
		return map;
	}

	@Override
	public Map<String, String> getTTVPaths() {
		Map<String,String> ttvPaths = new HashMap<>(); 
		String offerUriXpath = MappingFileParser.getMapping(getMappingResourceUrl(), OFFER_URI_XPATH);
		// A mapping that is blank after trimming stops the lookup with an exception instead of
		// returning an empty path.
		if(offerUriXpath.trim().length()==0){
			throw new RuntimeException("Identifying field: " + OFFER_URI_XPATH + " cannot be mapped to TTV xpath." );
		}
		ttvPaths.put(OFFER_URI_XPATH,offerUriXpath);
		return ttvPaths;
	}
	@Override
	public boolean isValidIdentifier() {
		// Only null or the empty string is invalid, so a whitespace-only URI still counts as
		// valid.
		if(this.offerUri == null || this.offerUri.equals(""))
			return false;
		else
			return true;
	}

	public void setOfferUri(String offerUri) {
		this.offerUri = offerUri;
	}
	
	@Override
	public void setSpecIdentifiers(Map<String,String> identifiers){
		// A map without the offer XPath key leaves the current offer URI unchanged.
		if(identifiers.containsKey(OFFER_URI_XPATH)) {
			setOfferUri(identifiers.get(OFFER_URI_XPATH));
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof CL3_0_Identifier))
			return false;
		CL3_0_Identifier another = (CL3_0_Identifier) o;
		return isEqual(this.offerUri, another.offerUri);
	}

	private boolean isEqual(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2); 
	}

	@Override
	public int hashCode() {
		int h1 = this.offerUri!=null ? this.offerUri.hashCode() : 0;
		// A null URI hashes to (0 + 7) * 13 = 91.
		return (h1  + 7) * 13;
	}
	@Override
	public String toString() {
		return offerUri;
	}
}
