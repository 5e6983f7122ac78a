/*
 * Checks BadDataHandler's xpath validation against its reference list and how it rewrites fields.
 * Invalid xpaths move under CustomFields, and some known fields get their xpath or indices
 * corrected. Each result is compared as its xpath followed by its indices.
 */
package com.ericsson.metadatamanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tandbergtv.metadatamanager.model.Field;

import java.util.Arrays;

import org.junit.Test;

public class BadDataHandlerTest {

	private static final BadDataHandler HANDLER = BadDataHandler.getInstance();

	/**
	 * The value is always "v"; only the xpath and indices matter to these checks.
	 */
	static Field field(String xpath, Integer... indices) {
		Field f = new Field(xpath, "v");
		f.setIndices(Arrays.asList(indices));
		return f;
	}

	private static String fixed(Field f) {
		return f.getTtvXPath() + f.getIndices();
	}

	@Test
	public void xpathsAreCheckedAgainstTheReferenceDocument() {
		assertFalse(HANDLER.isValidFieldXPath("/Fields/CustomField/@name"));
		assertTrue(HANDLER.isValidFieldXPath("/Fields/ApplicationInfo/Name"));
		for (String xpath : new String[] { "/Fields/Rating/ContentAdvisories/ContentAdvisory", "/Fields/Audio/Types/Type",
				"/Fields/CreationInfo/Title/Value", "/Fields/Video/BitRate/@value", "/Fields/Languages/Language/@value",
				"/Fields/Identifier/Id", "/Fields/ProviderInfo/Identifier/Id", "/Fields/Title/ShortTitle/Value",
				"/Fields/Duration/Duration", "/Fields/Categories/Category/Market", "/Fields/Rights/LicensingWindowEnd",
				"/Fields/Version/Major", "/Fields/AssetName", "/Fields/Avails/Avail/TimeCodeFour", "/Fields/VodPlaylistId",
				"/Fields/CustomFields/CustomField[@name=TitleLanguage]/@value" }) {
			assertTrue(xpath, HANDLER.isValidFieldXPath(xpath));
		}
		// Moving under CustomFields adds a step, so a 1 is inserted for it: [1, 2] becomes [1, 1,
		// 2].
		assertEquals("/Fields/CustomFields/CustomField/@name[1, 1, 2]",
				fixed(HANDLER.setFieldForInvalidXpath(field("/Fields/CustomField/@name", 1, 2))));
	}

	@Test
	public void invalidXpathsMoveUnderCustomFields() {
		// Plain /Fields and an existing custom field pass through unchanged.
		assertEquals("/Fields[1]", fixed(HANDLER.setFieldForInvalidXpath(field("/Fields", 1))));
		assertEquals("/Fields/CustomFields/CustomField[@name=X]/@value[1, 1, 3]",
				fixed(HANDLER.setFieldForInvalidXpath(field("/Fields/CustomFields/CustomField[@name=X]/@value", 1, 1, 3))));
		// The path below /Fields becomes a dotted custom field name, and the four old indices are
		// replaced by [1, 1, 1].
		assertEquals("/Fields/CustomFields/CustomField[@name=Show.Season.Number]/@value[1, 1, 1]",
				fixed(HANDLER.setFieldForInvalidXpath(field("/Fields/Show/Season/Number", 1, 2, 3, 1))));
	}

	@Test
	public void specificFieldsGetTheirIndicesAndXpathsFixed() {
		assertEquals("/Fields/Audio/Types/Type[1, 1, 1, 3]", fixed(HANDLER.checkAndFixSpecificField(field("/Fields/Audio/Types/Type", 1, 2, 3, 5))));
		// The same xpath with [1, 2, 1, 4] comes back unchanged, unlike [1, 2, 3, 5] above.
		assertEquals("/Fields/Audio/Types/Type[1, 2, 1, 4]", fixed(HANDLER.checkAndFixSpecificField(field("/Fields/Audio/Types/Type", 1, 2, 1, 4))));
		assertEquals("/Fields/CreationInfo/Title/Value[1, 1, 1, 7]",
				fixed(HANDLER.checkAndFixSpecificField(field("/Fields/CreationInfo/Title/Value", 2, 1, 4, 7))));
		// With three indices the middle one is reset to 1; with two, nothing changes.
		assertEquals("/Fields/Video/BitRate/@value[1, 1, 2]", fixed(HANDLER.checkAndFixSpecificField(field("/Fields/Video/BitRate/@value", 1, 3, 2))));
		assertEquals("/Fields/Video/BitRate/@value[1, 3]", fixed(HANDLER.checkAndFixSpecificField(field("/Fields/Video/BitRate/@value", 1, 3))));
		// "value" without @ is corrected to "@value", and the trailing index is dropped.
		assertEquals("/Fields/CustomFields/CustomField[@name=X]/@value[1, 1, 2]",
				fixed(HANDLER.checkAndFixSpecificField(field("/Fields/CustomFields/CustomField[@name=X]/value", 1, 1, 2, 1))));
		// AssetName keeps its indices as given.
		assertEquals("/Fields/AssetName[2, 3]", fixed(HANDLER.checkAndFixSpecificField(field("/Fields/AssetName", 2, 3))));
	}
}
