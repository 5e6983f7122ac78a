/*
 * Identifies an asset by one offer URI taken from an ADI3 document. The URI is written and read
 * through maps keyed by a single XPath, and getTTVPaths looks that XPath up in the mapping
 * resource. Equality and hashing depend only on the URI.
 */
package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.util.MappingFileParser;

import java.util.HashMap;
import java.util.Map;

public class CL3_0_I01_Identifier extends IdentifierBase
{
	private static final long serialVersionUID = -8112844616094249184L;
	/**
	 * Both setSpecIdentifiers and getSpecIdentifiers use this exact string as their map key.
	 */
	private static String OFFER_URI_XPATH = "ADI3/Asset[@xsi:type='offer:OfferType']/@uriId";

	private String offerUri;

	public String getOfferUri()
	{
		return offerUri;
	}

	public Map<String, String> getSpecIdentifiers()
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put(OFFER_URI_XPATH, offerUri);
		return map;
	}

	public Map<String, String> getTTVPaths()
	{
		Map<String, String> ttvPaths = new HashMap<String, String>();
		String offerUriXpath = MappingFileParser.getMapping(getMappingResourceUrl(), OFFER_URI_XPATH);
		// A blank mapping is rejected with an exception instead of being returned.
		if (offerUriXpath.trim().length() == 0)
			throw new RuntimeException("Identifying field: " + OFFER_URI_XPATH + " cannot be mapped to TTV xpath.");
		ttvPaths.put(OFFER_URI_XPATH, offerUriXpath);
		return ttvPaths;
	}

	public boolean isValidIdentifier()
	{
		// Null and "" are invalid, but a blank value such as " " passes.
		if (offerUri == null || offerUri.equals(""))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public void setOfferUri(String offerUri)
	{
		this.offerUri = offerUri;
	}

	public void setSpecIdentifiers(Map<String, String> identifiers)
	{
		// If the key is absent, the current URI is left unchanged.
		if (identifiers.containsKey(OFFER_URI_XPATH))
		{
			this.setOfferUri(identifiers.get(OFFER_URI_XPATH));
		}
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof CL3_0_I01_Identifier)) return false;

		CL3_0_I01_Identifier another = (CL3_0_I01_Identifier) o;
		return isEqual(offerUri, another.offerUri);
	}

	private boolean isEqual(String s1, String s2)
	{
		// Two null URIs count as equal.
		return (s1 == null) ? (s2 == null) : s1.equals(s2);
	}

	public int hashCode()
	{
		// A null URI hashes to (0 + 7) * 13 = 91.
		int h1 = (offerUri != null) ? offerUri.hashCode() : 0;
		return (h1 + 7) * 13;
	}

	public String toString()
	{
		return offerUri;
	}
}
