/*
 * Checks Upgrade_2_0_020's field upgrade: a TITLE asset's TitleLanguage custom field moves to the
 * Languages element, while other asset types and other custom fields keep their xpath.
 */
package com.ericsson.metadatamanager.util;

import static org.junit.Assert.assertEquals;

import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.Item;

import org.junit.Test;

public class Upgrade_2_0_020Test {

	/**
	 * Returns the upgraded xpath followed by its index list. The input has [1, 1, 4], and the move
	 * resets it to [1, 1, 1].
	 */
	private static String upgraded(String type, String xpath) {
		Item asset = new Item();
		asset.setType(type);
		Field f = Upgrade_2_0_020.getInstance().upgradeField(asset, BadDataHandlerTest.field(xpath, 1, 1, 4));
		return f.getTtvXPath() + f.getIndices();
	}

	@Test
	public void titleLanguageOfTitlesMovesToLanguages() {
		assertEquals("/Fields/Languages/Language/@value[1, 1, 1]", upgraded("TITLE", "/Fields/CustomFields/CustomField[@name=TitleLanguage]/@value"));
		assertEquals("/Fields/CustomFields/CustomField[@name=TitleLanguage]/@value[1, 1, 4]",
				upgraded("POSTER", "/Fields/CustomFields/CustomField[@name=TitleLanguage]/@value"));
		assertEquals("/Fields/CustomFields/CustomField[@name=Genre]/@value[1, 1, 4]", upgraded("TITLE", "/Fields/CustomFields/CustomField[@name=Genre]/@value"));
	}
}
