/*
 * Binds the ECMF sample into assets, converts them back into a document and binds that document
 * again. It checks that the round trip kept every asset with its original id, every field's data
 * type, the spec revision attributes, and chosen field values and indices.
 */
package com.ericsson.metadatamanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.util.binder.ECMFBinder;

import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AssetTreeToDocConverterTest {

	static Document sample() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(AssetTreeToDocConverterTest.class.getResourceAsStream("/ecmf/sample.xml"));
	}

	private static String describe(Asset root) {
		StringBuilder b = new StringBuilder();
		// Records each asset with its original id and each field's data type; values are checked
		// separately below.
		for (Asset a : root.getAllAssets(false)) {
			b.append(a).append(" original=").append(a.getOriginalAssetID()).append('\n');
			for (Field f : a.getFields()) {
				b.append(f.getDataType()).append('\n');
			}
		}
		return b.toString();
	}

	@Test
	public void boundDocumentConvertsBackKeepingAssetsFieldsIndicesAndUnparsableFields() throws Exception {
		List<Asset> assets = new ECMFBinder().bind(sample());
		Document out = new AssetTreeToDocConverter().convert(assets);
		Asset root = new ECMFBinder().bind(out).get(0);
		assertEquals(describe(assets.get(0)), describe(root));

		Element spec = out.getDocumentElement();
		assertEquals("3/90/2", spec.getAttribute("revision") + "/" + spec.getAttribute("originalDocumentId") + "/"
				+ spec.getAttribute("originalDocumentRevision"));
		assertEquals(22, root.getAllAssets(false).size());
		assertEquals(2, root.getAllAssetsOfType("LOGICALCLIP").size());
		// Index 3 is the fourth FILE asset in tree order.
		assertEquals("movie-part.ts", root.getAllAssetsOfType("FILE").get(3).getFirstField("/Fields/FileName").getValue());

		Asset title = root.getAllAssetsOfType("TITLE").get(0);
		Field language = title.getFirstField("/Fields/Title/ShortTitle/Value/@language");
		// Indices hold one entry per element step, with the attribute excluded: Fields, Title,
		// ShortTitle and Value give four.
		assertEquals("en" + Arrays.asList(1, 1, 1, 1), language.getValue() + language.getIndices());
		Field text = title.getFields("/Fields/Categories/Category/Text").get(1);
		// The 2 in third place picks the second Category.
		assertEquals("Family" + Arrays.asList(1, 1, 2, 1), text.getValue() + text.getIndices());
		Field episodes = title.getFirstField("/Fields/CustomFields/CustomField[@name=Episodes]/@value");
		// The custom field keeps its integer data type and three indices, with the CustomField
		// step at 2.
		assertEquals("12 integer" + Arrays.asList(1, 1, 2), episodes.getValue() + " " + episodes.getDataType() + episodes.getIndices());
		Field start = title.getFirstField("/Fields/Rights/LicensingWindowStart");
		// A value that does not parse as a date is still carried over, marked unparsable.
		assertFalse(start.getParsable());
		assertEquals("soon" + Arrays.asList(1, 1, 1), start.getValue() + start.getIndices());
	}
}
