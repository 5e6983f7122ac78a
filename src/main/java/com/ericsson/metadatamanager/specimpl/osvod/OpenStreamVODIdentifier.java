/*
 * Holds the asset and provider ID pair that identifies an OpenStream VOD asset, and converts it to
 * and from a map keyed by "Asset_ID" and "Provider_ID". getTTVPaths looks up the same two keys in
 * the mapping resource from the base class. Equality and hashing use the IDs only when both are
 * non-blank; otherwise an instance equals only itself.
 */
package com.ericsson.metadatamanager.specimpl.osvod;

import com.tandbergtv.metadatamanager.spec.IIdentifier;
import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.util.MappingFileParser;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class OpenStreamVODIdentifier extends IdentifierBase implements IIdentifier {
	
	private static final long serialVersionUID = -1933336632860939768L;

	public OpenStreamVODIdentifier() {
		super();
	}

	public OpenStreamVODIdentifier(String assetId, String providerId) {
		this();
		setAssetId(assetId);
		setProviderId(providerId);
	}

	public static String ASSETID_XPATH = "Asset_ID";
	public static String PROVIDERID_XPATH = "Provider_ID";
	private String assetId;
	private String providerId;

	
	@Override
	public Map<String, String> getTTVPaths() {
		// Both keys must map to a non-blank value. The asset ID is checked first, so if both are
		// missing the exception names Asset_ID.
		Map<String,String> ret = new HashMap<String, String>();

		String val;
		URL mappingResourceURL = this.getMappingResourceUrl();
		
		val = MappingFileParser.getMapping(mappingResourceURL, OpenStreamVODIdentifier.ASSETID_XPATH);
		if (val == null || val.trim().length() == 0)
			throw new RuntimeException("Identifying field: " + OpenStreamVODIdentifier.ASSETID_XPATH
					+ " cannot be mapped to TTV xpath.");
		ret.put(OpenStreamVODIdentifier.ASSETID_XPATH, val);

		val = MappingFileParser.getMapping(mappingResourceURL, OpenStreamVODIdentifier.PROVIDERID_XPATH);
		if (val == null || val.trim().length() == 0)
			throw new RuntimeException("Identifying field: " + OpenStreamVODIdentifier.PROVIDERID_XPATH
					+ " cannot be mapped to TTV xpath.");
		ret.put(OpenStreamVODIdentifier.PROVIDERID_XPATH, val);

		return ret;
	}

	@Override
	public Map<String, String> getSpecIdentifiers() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(OpenStreamVODIdentifier.PROVIDERID_XPATH, this.getProviderId());
		map.put(OpenStreamVODIdentifier.ASSETID_XPATH, this.getAssetId());
		return map;
	}
	@Override
	public void setSpecIdentifiers(Map<String, String> identifiers) {
		// A null map or a missing key sets that ID to null rather than keeping its old value.
		String assetId = null;
		String providerId = null;
		if (null != identifiers) {
			assetId = identifiers.get(OpenStreamVODIdentifier.ASSETID_XPATH);
			providerId = identifiers.get(OpenStreamVODIdentifier.PROVIDERID_XPATH);
		}
		this.setAssetId(assetId);
		this.setProviderId(providerId);
	}
	
	@Override
	public boolean isValidIdentifier() {
		// Values made only of whitespace count as blank, so an asset ID of "  " makes the
		// identifier invalid.
		return !(this.isBlank(this.getAssetId()) || this.isBlank(this.getProviderId()));
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
	
	private boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
	
	
	@Override
	public int hashCode() {
		// An invalid identifier never equals another instance, so falling back to the base hash
		// keeps hashCode consistent with equals.
		if (!this.isValidIdentifier()) {
			return super.hashCode();
		}
		// For valid IDs the result is 37*(37*3 + assetHash) + providerHash, which is 4107 +
		// 37*assetHash + providerHash, with int overflow wrapping.
		final int prime = 37;
		int result = 3;
		result = prime * result
				+ ((assetId == null) ? 0 : assetId.hashCode());
		result = prime * result
				+ ((providerId == null) ? 0 : providerId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Only this object's validity is checked. An argument with a null ID fails in the equals
		// calls below instead.
		if (!this.isValidIdentifier())
			return false;
		if (obj instanceof OpenStreamVODIdentifier) {
			OpenStreamVODIdentifier other = (OpenStreamVODIdentifier) obj;
			if (assetId == null || providerId == null) {
				return false;
			}
			return assetId.equals(other.getAssetId()) && providerId.equals(other.getProviderId());
		} else {
			return false;
		}
	}
}
