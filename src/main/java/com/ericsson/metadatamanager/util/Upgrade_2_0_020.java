package com.ericsson.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;

import java.util.ArrayList;
import java.util.List;

public class Upgrade_2_0_020 {
	private static Upgrade_2_0_020 instance = null;

	/**
	 * Lazily creates one shared instance; synchronized so that concurrent first calls cannot
	 * create two.
	 */
	public static synchronized Upgrade_2_0_020 getInstance() {
		if (instance == null) {
			instance = new Upgrade_2_0_020();
		}
		return instance;
	}

	/**
	 * Moves the TitleLanguage custom field of title assets to the Languages
	 * TTV XPath.
	 * 
	 * @param asset
	 *            The Asset that the field is to be upgraded for
	 * @param field
	 *            The Field/FieldRevision to be upgraded
	 * @return the given field
	 */
	public Field upgradeField(Asset asset, Field field) {
		// A null xpath makes the startsWith check below throw a NullPointerException.
		String ttvXPath = field.getTtvXPath();
		// This is a prefix match, so xpaths that carry extra text after @value also qualify.
		if (ttvXPath.startsWith("/Fields/CustomFields/CustomField[@name=TitleLanguage]/@value")) {
			String assetType = asset.getAssetType().toLowerCase();
			if (assetType.equals("title")) {
				field.setTtvXPath("/Fields/Languages/Language/@value");
				List<Integer> newIndices = new ArrayList<Integer>();
				// Three indices, one for each step of /Fields/Languages/Language.
				for (int i = 0; i < 3; i++) {
					newIndices.add(new Integer(1));
				}
				field.setIndices(newIndices);
			}
		}
		return field;
	}

}
