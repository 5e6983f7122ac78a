/*
 * Walks an ECMF DOM and mirrors each Package element and its recognised child elements as Group,
 * Item and File assets. For every asset, prepAsset copies the asset's Fields element into a
 * standalone document. FastFieldBinder then runs it through the XSLT loaded in the constructor and
 * adds the results to one shared sorted map; UnparsableFields content goes into the same map.
 * convert returns that map. Because the map is an instance field, repeated convert calls on one
 * instance keep adding to the same entries.
 */
package com.ericsson.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.metadatamanager.util.ResourceResolver;
import com.tandbergtv.metadatamanager.util.XmlUtil;
import com.tandbergtv.metadatamanager.util.binder.AssetType;
import com.tandbergtv.metadatamanager.util.binder.ECMFFieldBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for extracting fields from an ECMF xml part.
 * 
 */
public class ECMFDocToXpathConverter {
	
	/**
	 * Filled by every prepAsset call across all convert calls on this instance. The same map
	 * object is returned to callers.
	 */
	private Map<String, String> lookUp = new TreeMap<String, String>();
	private DocumentBuilder builder;
	private Transformer transformer;
	private static final Logger logger = Logger.getLogger(ECMFDocToXpathConverter.class);

	/**
	 * File path from JAR root to xslt file
	 */
	public static final String XSLT = "com/tandbergtv/metadatamanager/util/binder/xpath.xsl";
	
	/**
	 * The stylesheet is compiled once here, and the same Transformer is reused for every asset. A
	 * stylesheet or factory error aborts construction with a RuntimeException.
	 */
	public ECMFDocToXpathConverter() {
		try {
			builder = XmlUtil.createDocumentBuilder();
		} catch (ParserConfigurationException e) {
			builder = null;
		}
		try (InputStream is = ECMFFieldBinder.class.getClassLoader().getResourceAsStream(XSLT)) {
			TransformerFactory tf = XmlUtil.createTransformerFactory(getClass().getClassLoader());
            tf.setURIResolver(new ResourceResolver());
            transformer = tf.newTransformer(new StreamSource(is));
		} catch (TransformerConfigurationException | IOException e) {
			throw new RuntimeException(e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only direct element children of the root whose name matches PACKAGE case-insensitively are
	 * processed; other children are ignored. The result is the accumulated lookUp map, not the
	 * assets built along the way.
	 */
	public Map<String, String> convert(Document doc) {
		
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node packageNode = nodeList.item(i);
			if (packageNode.getNodeType() == Node.ELEMENT_NODE) {
				Element packageElement= (Element) packageNode;
				
			Asset packageAsset = null;		
				if (packageElement.getNodeName().equalsIgnoreCase(Group.GroupType.PACKAGE.name())) {
					packageAsset = new Group();
					((Group) packageAsset).setType(Group.GroupType.PACKAGE.name());
					prepAsset(packageAsset, packageElement, true);
					for (int j = 0; j < packageNode.getChildNodes().getLength(); j++) {
						Node packageChild = packageNode.getChildNodes().item(j);
						if (packageChild instanceof Element) {
							Asset childAsset = getAsset((Element) packageChild);
							if (childAsset != null)
								packageAsset.addChild(childAsset);
						}
					}
				}
			}
		}
		
		return lookUp;
	}

	/**
	 * Dispatches on the element name, ignoring case. File, Title, Movie/Preview (with their File
	 * and LogicalClip children) and the listed item types (with their File children) become
	 * assets. Any other name returns null, so convert skips it.
	 */
	private Asset getAsset(Element assetElement) {

		//FILE
		if (assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.FILE.name())) {
			File fileAsset = new File();
			prepFile(fileAsset, assetElement);
			return fileAsset;
		}
		//TITLE
		if (assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.TITLE.name())) {
			Item titleAsset = new Item();
			titleAsset.setType(Item.ItemType.TITLE);
			prepAsset(titleAsset, assetElement, true);
			return titleAsset;
		}
		//MOVIE or PREVIEW
		if (assetElement.getNodeName().equalsIgnoreCase(Group.GroupType.MOVIE.name()) 
				|| 	assetElement.getNodeName().equalsIgnoreCase(Group.GroupType.PREVIEW.name())){
			Group groupAsset = new Group();
			// The type is the upper-cased element name, for example "Movie" becomes "MOVIE".
			groupAsset.setType(assetElement.getNodeName().toUpperCase());
			prepAsset(groupAsset, assetElement, true);
			List<Element> fileElements = getNamedChildren(assetElement, AssetType.FILE.toString());
			for (int i = 0; i < fileElements.size(); i++) {
				File fileAsset = new File();
				prepFile(fileAsset, fileElements.get(i));
				groupAsset.addChild(fileAsset);
			}
			prepLogicalClip(groupAsset, assetElement);
			return groupAsset;
		}

		//OTHERS
		if ((assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.POSTER.name()))
				|| 	(assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.BOXCOVER.name()))
				|| 	(assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.TRICK.name()))
				|| 	(assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.BARKER.name()))
				|| 	(assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.ENCRYPTED.name()))
				|| 	(assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.MOVIESEGMENTGROUP.name()))
				|| 	(assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.PREVIEWSEGMENTGROUP.name()))
				|| 	(assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.DISPLAY.name()))
				|| 	(assetElement.getNodeName().equalsIgnoreCase(Item.ItemType.GAME.name()))) {
			Item itemAsset = new Item();
			itemAsset.setType(assetElement.getNodeName().toUpperCase());
			prepAsset(itemAsset, assetElement, true);
			List<Element> fileElements = getNamedChildren(assetElement, AssetType.FILE.toString());
			for (int i = 0; i < fileElements.size(); i++) {
				File fileAsset = new File();
				prepFile(fileAsset, fileElements.get(i));
				itemAsset.addChild(fileAsset);
			}
			return itemAsset;
		}
		
		return null;
	}

	/**
	 * Parses the File type asset.
	 */
	private void prepFile(File fileAsset, Element fileElement) {

		// Files are prepared with setOriginalRevisionNumber false, and nested File children are
		// followed recursively to any depth.
		prepAsset(fileAsset, fileElement, false);
		
		List<Element> fileElements = getNamedChildren(fileElement, AssetType.FILE.toString());
		for (Element f : fileElements) {
			File childFileAsset = new File();
			prepFile(childFileAsset, f);
			fileAsset.addChild(childFileAsset);
		}
	}
	
	/**
	 * Each LogicalClip child becomes a LOGICALCLIP Item. Its File children are attached before its
	 * own fields are extracted.
	 */
	private void prepLogicalClip(Group groupAsset, Element groupAssetElement) {
		List<Element> lcElements = getNamedChildren(groupAssetElement, AssetType.LOGICALCLIP.toString());
		for (int i = 0; i < lcElements.size(); i++) {
			Item lcAsset = new Item();
			lcAsset.setType(Item.ItemType.LOGICALCLIP);
			
			List<Element> lcFileElements = getNamedChildren(lcElements.get(i), AssetType.FILE.toString());			
			if (lcFileElements != null && lcFileElements.size() > 0) {
				for (Element f : lcFileElements) {
					File lcFileAsset = new File();
					prepFile(lcFileAsset, f);
					lcAsset.addChild(lcFileAsset);
				}
			}
			prepAsset(lcAsset, lcElements.get(i), false);
			groupAsset.addChild(lcAsset);
		}
	}

	//Extracts the xpaths of the asset's Fields and UnparsableFields into the lookup
	private Map<String, String> prepAsset(Asset asset, Element assetElement,
		boolean setOriginalRevisionNumber) {
		//collect asset lineage
		StringBuilder assetLineage = new StringBuilder();
		getAssetLineage(assetElement, assetLineage);
		Document fieldDoc = getFieldsDoc(assetElement);
		// Without a Fields child nothing is extracted for this asset, and UnparsableFields is not
		// read either.
		if (fieldDoc == null) return lookUp;
		FastFieldBinder binder = new FastFieldBinder();
		binder.extractXPaths(fieldDoc, transformer, lookUp);
		// UnparsableFields is read only when exactly one such child exists; zero or several are
		// skipped.
		if (getNamedChildren(assetElement, "UnparsableFields").size() == 1) {
			Element upFields = getNamedChildren(assetElement, "UnparsableFields").get(0);
			if (upFields != null) {
				binder.getUnParsableFields(upFields, lookUp);
			}
		}
		return lookUp;
	}
	
	//Builds the slash-separated element path below ECMFSpec
	private void getAssetLineage(Element assetElement, StringBuilder assetLineage) {
		// Recursion climbs through the parents and stops below the ECMFSpec element. For example,
		// a File under Movie under Package gives "Package/Movie/File".
		if (assetElement == null) return;
		if (assetElement.getParentNode() != null)
			if (!assetElement.getParentNode().getNodeName().equalsIgnoreCase("ECMFSpec"))
				getAssetLineage((Element)assetElement.getParentNode(), assetLineage);
		if (assetLineage.length() > 0) 
			assetLineage.append("/");
		assetLineage.append(assetElement.getNodeName());
	}

	/**
	 * Deep-imports the first Fields child into a new document, so the stylesheet sees Fields as
	 * the root instead of the whole ECMF tree.
	 */
	private org.w3c.dom.Document getFieldsDoc(Element assetElement) {
		List<Element> namedChildren = getNamedChildren(assetElement, "Fields");
		if (namedChildren.size() == 0) {
			return null;
		}
		Element fields = namedChildren.get(0);
		org.w3c.dom.Document fieldDoc = builder.newDocument();
		Element fieldsCopy = (Element) fieldDoc.importNode(fields, true);
		fieldDoc.appendChild(fieldsCopy);
		return fieldDoc;
	}

	/**
	 * Searches only the direct children and uses an exact, case-sensitive name match, unlike the
	 * case-insensitive checks in getAsset.
	 */
	private List<Element> getNamedChildren(Element element, String name) {
		List<Element> result = new ArrayList<Element>();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node elementChild = children.item(i);
			if (elementChild != null) {
				if (elementChild.getNodeName().equals(name)) {
					result.add((Element) elementChild);
				}
			}
		}
		return result;
	}

}
