/*
 * Holds the two identifying values of an ADI3 document, the Offer uriId and the uriId of the Asset
 * whose type is title:TitleType, each keyed by its source XPath. getSpecIdentifiers and
 * setSpecIdentifiers move both values in and out of an XPath-keyed map. getTTVPaths resolves each
 * XPath through the mapping resource supplied by IdentifierBase. equals and hashCode compare both
 * fields and tolerate nulls.
 */
package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.util.MappingFileParser;

import java.util.HashMap;
import java.util.Map;

public class CL3_0_R15_Identifier extends IdentifierBase
{

	private static final long serialVersionUID = -8112844616094249184L;
	// Xpaths of the identifying fields in an ADI3 document
	private static String OFFER_URI_XPATH = "ADI3/Offer/@uriId";
	/**
	 * Both XPath constants double as map keys in getSpecIdentifiers, setSpecIdentifiers and
	 * getTTVPaths, so changing one changes the keys callers must use.
	 */
	private static String PID_XPATH = "ADI3/Asset[@xsi:type='title:TitleType']/@uriId";
	private String offerUri;
	private String providerId;

	public String getOfferUri() {
		return offerUri;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String pid) {
		providerId = pid;
	}

	/**
	 * Builds a new map on each call; a field still null is stored as a null value, not left out.
	 */
	public Map<String, String> getSpecIdentifiers() {
		Map<String, String> specIdentifiers = new HashMap<String, String>();
		specIdentifiers.put(OFFER_URI_XPATH, offerUri);
		specIdentifiers.put(PID_XPATH, providerId);
		return specIdentifiers;
	}
	
	public Map<String, String> getTTVPaths() {
		Map<String, String> ttvPaths = new HashMap<String, String>();
		String offerUriXpath = MappingFileParser.getMapping(getMappingResourceUrl(), OFFER_URI_XPATH);
		// A blank or whitespace-only mapping counts as unmapped and fails fast, so the returned
		// map never holds an empty TTV path.
		if (offerUriXpath.trim().length() == 0) {
			throw new RuntimeException("Identifying field: " + OFFER_URI_XPATH + " cannot be mapped to TTV xpath.");
		}
		String pIdXpath = MappingFileParser.getMapping(getMappingResourceUrl(), PID_XPATH);
		if (pIdXpath.trim().length() == 0) {
			throw new RuntimeException("Identifying field: " + PID_XPATH + " cannot be mapped to TTV xpath.");
		}
		ttvPaths.put(OFFER_URI_XPATH, offerUriXpath);
		ttvPaths.put(PID_XPATH, pIdXpath);
		return ttvPaths;
	}

	/**
	 * Both values must be non-null and non-empty; a whitespace-only value still passes.
	 */
	public boolean isValidIdentifier() {
		if (offerUri == null || offerUri.equals("")
				|| providerId == null || providerId.equals("")) {
			return false;
		}
		return true;
	}

	public void setOfferUri(String offerUri) {
		this.offerUri = offerUri;
	}

	/**
	 * Keys absent from the map leave the current value unchanged, while a key present with a null
	 * value sets that field to null.
	 */
	public void setSpecIdentifiers(Map<String, String> identifiers) {
		if(identifiers.containsKey(OFFER_URI_XPATH)) {
			setOfferUri(identifiers.get(OFFER_URI_XPATH));
		}
		if(identifiers.containsKey(PID_XPATH)) {
			setProviderId(identifiers.get(PID_XPATH));
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CL3_0_R15_Identifier)) {
			return false;
		}
		CL3_0_R15_Identifier another = (CL3_0_R15_Identifier) o;
		return isEqual(this.offerUri, another.offerUri)
				&& isEqual(this.providerId, another.providerId);
	}

	private boolean isEqual(String s1, String s2) {
		return (s1 == null ? s2 == null : s1.equals(s2));
	}

	@Override
	public int hashCode() {
		// Null fields hash as 0, in step with equals treating two nulls as equal; with both fields
		// null the result is (0+0+7)*13 = 91.
		int h1 = offerUri != null ? offerUri.hashCode() : 0;
		int h2 = providerId != null ? providerId.hashCode() : 0;
		return (h1 + h2 + 7) * 13;
	}
	
	@Override
	public String toString() {
		return providerId + " | " + offerUri;
	}
}
