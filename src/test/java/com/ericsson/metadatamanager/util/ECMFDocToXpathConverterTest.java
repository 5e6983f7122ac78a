/*
 * Checks that converting the sample package document gives one map from plain field xpaths to
 * values, with fields from each asset of the package gathered into a single lookup.
 */
package com.ericsson.metadatamanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;

public class ECMFDocToXpathConverterTest {

	@Test
	public void convertGathersTheFieldXpathsOfEveryAssetOfThePackage() throws Exception {
		Map<String, String> lookUp = new ECMFDocToXpathConverter().convert(AssetTreeToDocConverterTest.sample());
		assertEquals("Up", lookUp.get("/Fields/AssetName"));
		assertEquals("en", lookUp.get("/Fields/Title/ShortTitle/Value/@language"));
		assertEquals("true", lookUp.get("/Fields/CustomFields/CustomField[@name=HD]/@value"));
		assertEquals("soon", lookUp.get("/Fields/Rights/LicensingWindowStart"));
		assertEquals("two", lookUp.get("/Fields/Version/Minor"));
		assertEquals("Dolby 5.1", lookUp.get("/Fields/Audio/Types/Type"));
		assertEquals("00:00:30", lookUp.get("/Fields/Duration/Duration"));
		assertEquals("package.xml", lookUp.get("/Fields/FileName"));
		assertEquals("GAM1", lookUp.get("/Fields/Identifier/Id"));
		// Every key must be free of xsi attributes, index braces and a trailing @name, so a custom
		// field's name shows up only inside its predicate.
		for (String xpath : lookUp.keySet()) {
			assertFalse(xpath, xpath.contains("@xsi") || xpath.contains("{") || xpath.endsWith("@name"));
		}
	}
}
