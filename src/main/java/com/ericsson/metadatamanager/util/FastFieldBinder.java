/*
 * Converts lists of Field objects into DOM documents and turns flattened xpath text back into a
 * path-to-value map. buildXml walks each field's xpath step by step with its indices, creating
 * elements only when needed and caching them by indexed path so later fields reuse the same nodes.
 * Custom-field steps get a CustomField element with a typed value child. extractXPaths runs a
 * caller-supplied Transformer, splits its output into records, folds CustomField records into one
 * string per field and strips the indices from the keys. getUnParsableFields adds the
 * attribute-only records written by buildUnparsableFields.
 */
package com.ericsson.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.CustomField;
import com.tandbergtv.metadatamanager.model.Field;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FastFieldBinder {
	private static final Logger logger = Logger.getLogger(FastFieldBinder.class);

	public static final String _CUSTOMFIELD_NAME = "CustomField[@name=";
	private static final String CUSTOMFIELD = "CustomField";
	private static final String CUSTOMFIELDS = "CustomFields";
	public static final String VALUE = "Value";
	public static final String BOOLEANVALUE = "BooleanValue";
	public static final String INTEGERVALUE = "IntegerValue";
	public static final String FLOATVALUE = "FloatValue";
	public static final String DATETIMEVALUE = "DatetimeValue";
	public static final String TIMEVALUE = "TimeValue";
	/**
	 * Stays null if parser configuration fails; both build methods call newDocument on it.
	 */
	private DocumentBuilder builder;

	public FastFieldBinder() {
		try {
			this.builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			this.builder = null;
		}
	}

	public Document buildXml(List<Field> fields) {
		Document doc = builder.newDocument();
		Element root = doc.createElement("Fields");
		root.setAttribute("xmlns", "http://www.w3.org/2000/xmlns/");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		doc.appendChild(root);

		// nodeLookUp is keyed by fully indexed path such as /Fields[1]/Asset[2];
		// multiValueNodesLookUp is keyed by the parent's indexed path plus the bare child name,
		// such as /Fields[1]/Asset, and lists every sibling of that name in creation order.
		Map<String, Node> nodeLookUp = new HashMap<String, Node>();
		Map<String, List<Node>> multiValueNodesLookUp = new HashMap<String, List<Node>>();

		nodeLookUp.put("/Fields[1]", root);

		List<Node> multivalueNodesForRoot = new ArrayList<Node>();
		multivalueNodesForRoot.add(root);
		// xpathPart starts empty, so the first step looks up "" + "/" + "Fields" and index 1
		// resolves to this root instead of creating a second Fields element.
		multiValueNodesLookUp.put("/Fields", multivalueNodesForRoot);

		for (Field field : fields) {
			// set xpath node and attribute if any
			String xpath = field.getTtvXPath();
			String attribute = "";
			// For /Fields/Title/@lang the attribute is lang and the element path is /Fields/Title.
			// The split then gives an empty first entry, so step i reads xpathSplit[i + 1].
			if (xpath.indexOf("/@") > -1) {
				attribute = xpath.replaceFirst(".*/@", "");
				xpath = xpath.replaceFirst("/@.*", "");
			}
			String[] xpathSplit = xpath.split("/");

			List<Integer> indices = field.getIndices();
			String value = field.getValue();

			String xpathPart = "";
			Node node = null;

			// Extra indices are dropped: with three steps and four indices only the first three
			// are kept. Fewer indices than steps leave the deeper steps unvisited.
			if (indices.size() > xpathSplit.length - 1) {
				logger.error(" Invalid indices found in field: " + field.toString());
				List<Integer> corIndices = new ArrayList<Integer>();
				for (int i = 0; i < xpathSplit.length - 1; i++) {
					corIndices.add(indices.get(i));
				}
				indices = corIndices;
			}

			boolean isCustomField = false;
			for (int i = 0; i < indices.size(); i++) {
				String xpathChild = xpathSplit[i + 1];

				int index = indices.get(i);

				// A custom-field step is not cached: each field appends its own CustomField under
				// the current node, and that element already holds the field's value.
				if (xpathChild.contains(_CUSTOMFIELD_NAME)) {
					node = nodeLookUp.get(xpathPart);
					String cfName = extractCustomFieldName(xpathChild);
					node = appendCustomFieldElement(doc, node, cfName, field);
					isCustomField = true;
				} else {
					List<Node> multiValueNodes = multiValueNodesLookUp.get(xpathPart + "/" + xpathChild);
					int numNodes = 0;
					if (multiValueNodes == null) {
						multiValueNodes = new ArrayList<Node>();
						multiValueNodesLookUp.put(xpathPart + "/" + xpathChild, multiValueNodes);
					} else {
						numNodes = multiValueNodes.size();
					}
					// Missing siblings are created up to the index. With one Asset present and
					// index 3, two more are added as Asset[2] and Asset[3], and node ends on
					// Asset[3].
					if (numNodes >= index) {
						node = multiValueNodes.get(index - 1);
					} else {
						for (int j = 0; j < index - numNodes; j++) {
							Node parent = nodeLookUp.get(xpathPart);
							Node childNode = doc.createElement(xpathChild);
							if (parent == null) {
								logger.error(" Invalid node: field xpath=" + field.getTtvXPath() + "  xpathPart=" + xpathPart);
							}
							node = parent.appendChild(childNode);
							multiValueNodes.add(node);
							nodeLookUp.put(xpathPart + "/" + xpathChild + "[" + (j + numNodes + 1) + "]", node);
						}
					}
				}

				// Extends the path in the same form the lookup keys use, so deeper steps find this
				// node as their parent.
				xpathPart = xpathPart + "/" + xpathChild + "[" + index + "]";
			}

			// set the attribute or the text value of the element
			if (!attribute.equals("")) {
				// On a custom-field path the attribute is not written, because the name was
				// already set from the xpath step.
				if (!isCustomField) {
					((Element) node).setAttribute(attribute, value);
				} else {
					isCustomField = false;
				}
			} else if (!isCustomField) {
				// A custom field's value is already in its value child. With no indices, node is
				// still null here and setTextContent throws.
				node.setTextContent(value);

			}
		}

		return doc;
	}

	/**
	 * The field's data type picks the child element: integer gives IntegerValue, float FloatValue,
	 * date DatetimeValue, time TimeValue, boolean BooleanValue, and any other type gives Value.
	 * Returns the appended CustomField element.
	 */
	Node appendCustomFieldElement(Document doc, Node parent, String cfName, Field field) {
		Element cfElem = doc.createElement(CUSTOMFIELD);
		cfElem.setAttribute("name", cfName);

		String dataType = field.getDataType();
		Node valueElem = null;
		if (dataType.equals("integer")) {
			valueElem = doc.createElement(INTEGERVALUE);
		} else if (dataType.equals("float")) {
			valueElem = doc.createElement(FLOATVALUE);
		} else if (dataType.equals("date")) {
			valueElem = doc.createElement(DATETIMEVALUE);
		} else if (dataType.equals("time")) {
			valueElem = doc.createElement(TIMEVALUE);
		} else if (dataType.equals("boolean")) {
			valueElem = doc.createElement(BOOLEANVALUE);
		} else {
			valueElem = doc.createElement(VALUE);
		}
		String value = field.getValue();

		valueElem.setTextContent(value);
		cfElem.appendChild(valueElem);
		return parent.appendChild(cfElem);
	}

	public Document buildUnparsableFields(List<Field> upFields) {
		// An empty list gives null, not an empty document.
		if (upFields.size() == 0) {
			return null;
		}

		Document doc = this.builder.newDocument();
		Element root = doc.createElement("UnparsableFields");
		root.setAttribute("xmlns", "http://www.w3.org/2000/xmlns/");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		doc.appendChild(root);
		for (Field f : upFields) {
			Element upFieldElement = doc.createElement("UnparsableField");
			upFieldElement.setAttribute("xpath", f.getTtvXPath());
			upFieldElement.setAttribute("value", f.getValue());

			// Indices are joined with commas, so [1, 2] becomes "1,2". getUnParsableFields splits
			// them the same way.
			StringBuilder sbIndices = new StringBuilder();
			for (Integer ind : f.getIndices()) {
				if (sbIndices.length() > 0) {
					sbIndices.append(",");
				}
				sbIndices.append(ind);
			}

			upFieldElement.setAttribute("indices", sbIndices.toString());

			root.appendChild(upFieldElement);

		}

		return doc;
	}

	private String extractCustomFieldName(String xpathChild) {
		String cfName = "";
		String[] parts = xpathChild.split("=");
		if (parts.length == 2) {
			cfName = parts[1];
			cfName = cfName.replaceAll("\\]", "");
		}
		return cfName;
	}

	/**
	 * Each record in the transformer output is path==value, with indices in braces, separated by
	 * the marker line. /Fields{1}/Title{1}==Foo stores the key /Fields/Title with the value Foo,
	 * and a later record with the same key overwrites it. A record without == makes substring
	 * throw.
	 */
	public Map<String, String> extractXPaths(Document doc, Transformer transformer, Map<String, String> lookUp) {
		StringWriter sw = new StringWriter();
		Result result = new StreamResult(sw);
		try {
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
		String[] xpaths = sw.toString().split("#ttv#ttv#ttv#ttv#\n");
		xpaths = handleCustomFieldXpaths(xpaths);
		for (String xpath : xpaths) {
			// Skips attributes on the Fields root, such as its namespace declarations.
			if (!xpath.matches("/Fields\\{[0-9]*\\}/@.*")) {
				int equalSign = xpath.indexOf("==");
				String indexedXPath = xpath.substring(0, equalSign);
				lookUp.put(indexedXPath.replaceAll("\\{[0-9]*\\}", ""), xpath.substring(equalSign + 2));
				List<Integer> indices = new ArrayList<Integer>();
				String[] indexSplit = indexedXPath.split("\\{");
				for (String indexStr : indexSplit) {
					int bracket = indexStr.indexOf("}");
					if (bracket > -1)
						indices.add(Integer.parseInt(indexStr.substring(0, bracket)));
				}
			}
		}
		return lookUp;
	}

	/**
	 * A null element returns the map unchanged, and entries with an empty xpath are skipped.
	 * Unlike extractXPaths, the xpath attribute is used as the key exactly as stored. A
	 * non-numeric index makes Integer.valueOf throw.
	 */
	public Map<String, String> getUnParsableFields(Element upFields, Map<String, String> lookUp) {

		if (upFields == null)
			return lookUp;

		NodeList upFieldList = upFields.getElementsByTagName("UnparsableField");

		for (int i = 0; i < upFieldList.getLength(); i++) {
			Element upf = (Element) upFieldList.item(i);

			String xpath = upf.getAttribute("xpath");
			if (!xpath.isEmpty()) {
				String indicesStr = upf.getAttribute("indices");
				if (indicesStr != null) {
					List<Integer> indices = new ArrayList<Integer>();
					String[] ind = indicesStr.split(",");
					for (int j = 0; j < ind.length; j++) {
						if (ind[j].trim().isEmpty()) {
							System.out.println(" Empty ..xpath=" + xpath + " indices=" + indicesStr);
						} else {
							indices.add(Integer.valueOf(ind[j].trim()));
						}
					}
				}
				// A missing value attribute reads as an empty string, so the entry is still
				// stored.
				String value = upf.getAttribute("value");

				if (xpath != null && value != null) {
					lookUp.put(xpath, value);
				}
			}
		}

		return lookUp;
	}

	/**
	 * Any record mentioning CustomFields is held back and rebuilt as one string per custom field.
	 * These are appended after the other records in the map's iteration order.
	 */
	private String[] handleCustomFieldXpaths(String[] xpaths) {
		ArrayList<String> list = new ArrayList<>();
		ArrayList<String> cfList = new ArrayList<>();
		/* first find CustomField xpaths if any */
		for (String xpath : xpaths) {
			if (xpath.contains(CUSTOMFIELDS)) {
				cfList.add(xpath);
			} else {
				list.add(xpath);
			}
		}
		Collection<CustomField> customFields = getCustomFields(cfList);
		for (CustomField customField : customFields) {
			list.add(customField.constructTTVString());
		}

		return list.toArray(new String[0]);
	}

	public Collection<CustomField> getCustomFields(List<String> customFieldsXPaths) {
		Map<String, CustomField> customFields = new HashMap<String, CustomField>();
		for (String xpath : customFieldsXPaths) {
			if (!xpath.contains(CUSTOMFIELD + "{")) {
				continue;
			}
			String[] xpathSplit = xpath.split("==", 2);
			if (xpathSplit.length < 2) {
				continue;
			}

			// Any path containing Value, including typed variants such as IntegerValue, sets the
			// value; only the first == separates it, so the value may hold == itself.
			if (xpathSplit[0].contains(VALUE)) {
				int index = xpathSplit[0].lastIndexOf("/");
				CustomField customField = getCustomField(customFields, xpathSplit[0], xpathSplit[0].substring(index + 1));
				String customFieldValue = "";
				if (xpathSplit.length == 2) {
					customFieldValue = xpathSplit[1];
				}
				customField.setValue(customFieldValue);
			} else if (xpathSplit[0].endsWith("/@name")) { // CustomField/@name
				CustomField customField = getCustomField(customFields, xpathSplit[0], "@name");
				customField.setName(xpathSplit[1]);
			}
		}
		return customFields.values();
	}

	/**
	 * Removes the last /attributeKey segment to get the grouping key, and creates the CustomField
	 * the first time that key is seen.
	 */
	private CustomField getCustomField(Map<String, CustomField> customFields, String xPath, String attributeKey) {
		String xPathWithoutAttribute = xPath.substring(0, xPath.lastIndexOf("/" + attributeKey));
		CustomField customField = customFields.get(xPathWithoutAttribute);
		if (customField == null) {
			customField = new CustomField(xPathWithoutAttribute);
			customFields.put(xPathWithoutAttribute, customField);
		}
		return customField;
	}
}
