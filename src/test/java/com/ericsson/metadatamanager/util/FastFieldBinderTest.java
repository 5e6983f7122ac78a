/*
 * Builds a Fields document from indexed fields with FastFieldBinder, then checks the serialized
 * XML and the xpath map read back through the converter's XSLT. Both tests use the same list from
 * built(), so together they show what indices and data types survive the round trip.
 */
package com.ericsson.metadatamanager.util;

import static org.junit.Assert.assertEquals;

import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.util.XmlUtil;
import com.tandbergtv.metadatamanager.util.binder.ECMFFieldBinder;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.w3c.dom.Document;

public class FastFieldBinderTest {

	private static Field field(String xpath, String value, String dataType, Integer... indices) {
		Field f = BadDataHandlerTest.field(xpath, indices);
		f.setValue(value);
		f.setDataType(dataType);
		return f;
	}

	private static Document built() {
		List<Field> fields = new ArrayList<Field>();
		// Kids is added first at Category index 3 and Movies second at index 1. The expected XML
		// has Movies, then an empty Category for the unused index 2, then Kids, so siblings follow
		// their indices, not the order they were added.
		fields.add(field("/Fields/Categories/Category/Text", "Kids", null, 1, 1, 3, 1));
		fields.add(field("/Fields/Categories/Category/Text", "Movies", null, 1, 1, 1, 1));
		fields.add(field("/Fields/Video/BitRate/@value", "5", null, 1, 1, 1));
		// Each data type picks its value element: integer IntegerValue, float FloatValue, date
		// DatetimeValue, time TimeValue, boolean BooleanValue, string Value. Index i + 1 keeps
		// them in loop order.
		String[] types = { "integer", "float", "date", "time", "boolean", "string" };
		for (int i = 0; i < types.length; i++) {
			fields.add(field("/Fields/CustomFields/CustomField[@name=" + types[i] + "]/@value", "v" + i, types[i], 1, 1, i + 1));
		}
		fields.add(field("/Fields/CustomFields/CustomField[@name=plain]", "v6", "string", 1, 1, 7));
		return new FastFieldBinder().buildXml(fields);
	}

	@Test
	public void buildXmlPlacesIndexedSiblingsAttributesAndTypedCustomFields() throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(built()), new StreamResult(out));
		String xml = out.toString();
		// Comparing from <Categories> on skips the XML declaration and the opening Fields tag,
		// whose attributes are not checked.
		assertEquals("<Categories><Category><Text>Movies</Text></Category><Category/><Category><Text>Kids</Text></Category>"
				+ "</Categories><Video><BitRate value=\"5\"/></Video><CustomFields>"
				+ "<CustomField name=\"integer\"><IntegerValue>v0</IntegerValue></CustomField>"
				+ "<CustomField name=\"float\"><FloatValue>v1</FloatValue></CustomField>"
				+ "<CustomField name=\"date\"><DatetimeValue>v2</DatetimeValue></CustomField>"
				+ "<CustomField name=\"time\"><TimeValue>v3</TimeValue></CustomField>"
				+ "<CustomField name=\"boolean\"><BooleanValue>v4</BooleanValue></CustomField>"
				+ "<CustomField name=\"string\"><Value>v5</Value></CustomField>"
				+ "<CustomField name=\"plain\"><Value>v6</Value></CustomField></CustomFields></Fields>",
				xml.substring(xml.indexOf("<Categories>")));
	}

	@Test
	public void extractXPathsGivesPlainXpathsAndValuesSkippingRootAttributes() throws Exception {
		Transformer transformer = XmlUtil.createTransformerFactory(getClass().getClassLoader()).newTransformer(
				new StreamSource(ECMFFieldBinder.class.getClassLoader().getResourceAsStream(ECMFDocToXpathConverter.XSLT)));
		// The TreeMap sorts the keys so toString is stable. Indices are dropped, so both
		// Category/Text fields share one key, and the expected value is Kids, the later one in
		// document order. Every typed value element maps back to /@value.
		assertEquals("{/Fields/Categories/Category=, /Fields/Categories/Category/Text=Kids, "
				+ "/Fields/CustomFields/CustomField[@name=boolean]/@value=v4, /Fields/CustomFields/CustomField[@name=date]/@value=v2, "
				+ "/Fields/CustomFields/CustomField[@name=float]/@value=v1, /Fields/CustomFields/CustomField[@name=integer]/@value=v0, "
				+ "/Fields/CustomFields/CustomField[@name=plain]/@value=v6, "
				+ "/Fields/CustomFields/CustomField[@name=string]/@value=v5, /Fields/CustomFields/CustomField[@name=time]/@value=v3, "
				+ "/Fields/Video/BitRate/@value=5}",
				new FastFieldBinder().extractXPaths(built(), transformer, new TreeMap<String, String>()).toString());
	}
}
