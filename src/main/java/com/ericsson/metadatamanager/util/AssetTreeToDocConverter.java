/*
 * Converts an asset tree, rooted at a package asset, into a DOM document whose root is ECMFSpec.
 * convert creates a fresh document in the doc field, and every helper builds its elements in that
 * document, so the helpers only work after convert has set it. assetRoller walks the package in a
 * fixed order: title, movie and preview groups with their logical clips, several item types, the
 * package's own files, then its fields. Each asset element gets its FILE children first, then a
 * Fields element of parsable fields, then an optional UnparsableFields element; both field
 * elements are rendered by FastFieldBinder and imported into doc.
 */
package com.ericsson.metadatamanager.util;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.metadatamanager.model.Relation;
import com.tandbergtv.metadatamanager.util.XmlUtil;
import com.tandbergtv.metadatamanager.util.binder.AssetType;
import com.tandbergtv.metadatamanager.util.binder.ECMFBinder;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssetTreeToDocConverter
{
    /**
     * Created once per converter instance; stays null if XmlUtil throws
     * ParserConfigurationException.
     */
    private DocumentBuilder builder; // document builder
    /**
     * Target document of the current conversion, replaced on each convert call; all build helpers
     * create their nodes here.
     */
    private Document doc;

	private static final Logger logger = Logger.getLogger(AssetTreeToDocConverter.class);

    public AssetTreeToDocConverter()
    {
        try {
            this.builder = XmlUtil.createDocumentBuilder();
        } catch (ParserConfigurationException e) {
            builder = null;
        }
    }

    /**
     * Only the first asset of the list is converted, and the others are just logged; an empty list
     * makes get(0) throw IndexOutOfBoundsException.
     */
    public Document convert(List<Asset> assets)
	{
		doc = this.builder.newDocument();
		List<Element> elements = new ArrayList<Element>();
		if(assets.size() > 1)
		{
			logger.warn(assets.size() + " root assets have been requested to be converted into ECMF doc." +
					" Will convert only the first one.");
		}
        Asset asset = assets.get(0);
        elements.add(assetRoller(asset));

		// Root attributes come from the converted asset: documentId is its id and revision is its
		// latest revision number.
		Element root = doc.createElement("ECMFSpec");
		root.setAttribute("xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttribute("documentId", String.valueOf(asset.getId()));
		root.setAttribute("revision", String.valueOf(asset.getLatestRevisionNumber()));
		// Original id and revision are written only when non-null and positive, so null or 0
		// leaves the attribute out.
		if(asset.getOriginalAssetID() != null  && asset.getOriginalAssetID()>0) {
			root.setAttribute("originalDocumentId", String.valueOf(asset.getOriginalAssetID()));
		}
		if(asset.getOriginalRevisionNumber() != null  && asset.getOriginalRevisionNumber()>0) {
			root.setAttribute("originalDocumentRevision", String.valueOf(asset.getOriginalRevisionNumber()));
		}
		doc.appendChild(root);

		// elements holds at most one entry here; a null entry is skipped, and importNode
		// deep-copies each element under root.
		for(Element element: elements) {
			if(element == null) {
				continue;
			}
			Node elementCopy = doc.importNode(element, true);
			root.appendChild(elementCopy);
		}
        return doc;
	}
	
	// begins with PACKAGE asset
	private Element assetRoller(Asset packageAsset)
	{
		
		// The package element carries originalAssetId when that id is positive.
		Element packageElement = buildAssetElement(packageAsset, true);
		// first handle TITLE
		List<Asset> titleAssets = packageAsset.getAllAssetsOfType(Item.ItemType.TITLE.name());
		// A TITLE element is written only when exactly one title exists; zero titles or two or
		// more titles produce none.
		if (titleAssets != null && titleAssets.size() == 1)
		{
			Element titleElement = buildAssetElement(titleAssets.get(0), true);
			// add fileElement
			for (Relation r : titleAssets.get(0).getRelations())
			{
				// A related FILE asset becomes a child only when it has at least one field; file
				// assets with null or empty field lists are dropped.
				if ( r.getTargetAsset().getType().equals(Item.ItemType.FILE.name()))
				{
					List<Field> file_flds = r.getTargetAsset().getFields();
					if (file_flds != null && !file_flds.isEmpty())
					{
						Element fileElement = buildFileElement(r.getTargetAsset());
						titleElement.appendChild(fileElement);
					}
				}
			}
			// Add FieldsElement
			Element fieldsElement = buildFieldsElement(titleAssets.get(0));
			// Child order is files, then Fields, then UnparsableFields; the same order is kept for
			// every asset kind below.
			titleElement.appendChild(fieldsElement);
			
			Element upElement = buildUnparsableFieldsElement(titleAssets.get(0));
            if (upElement != null) {
                titleElement.appendChild(upElement);
            }
            packageElement.appendChild(titleElement);
		}
		
		
		// add movieElement
		addMovieOrPreviewElements(packageAsset, packageElement, Group.GroupType.MOVIE.name());
		addMovieOrPreviewElements(packageAsset, packageElement, Group.GroupType.PREVIEW.name());
		
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.POSTER.name());
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.BOXCOVER.name());
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.TRICK.name());
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.ENCRYPTED.name());
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.BARKER.name());
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.MOVIESEGMENTGROUP.name());
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.PREVIEWSEGMENTGROUP.name());
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.DISPLAY.name());
		addMultipleAssetElements(packageAsset, packageElement, Item.ItemType.GAME.name());

			// The package's own FILE relations are added after all group and item elements, under
			// the same non-empty-fields rule.
			for (Relation r : packageAsset.getRelations())
			{

				if (r.getTargetAsset().getType().equals(Item.ItemType.FILE.name()))

				{

					List<Field> file_flds = r.getTargetAsset().getFields();
					if (file_flds != null && !file_flds.isEmpty())
					{
						Element fileElement = buildFileElement(r.getTargetAsset());
						packageElement.appendChild(fileElement);
					}
				}
			}
		
		// Add FieldsElement
		Element fieldsElement = buildFieldsElement(packageAsset);
		packageElement.appendChild(fieldsElement);
		
		Element upElement = buildUnparsableFieldsElement(packageAsset);
        if (upElement != null) {
            packageElement.appendChild(upElement);
        }
        return packageElement;
	}
	
	/**
	 * Unlike addMultipleAssetElements, only the first asset of the type is written; extra matches
	 * are logged at debug and ignored.
	 */
	private void addAssetElement(Asset packageAsset, Element packageElement, String itemType)
	{
		List<Asset> assets = packageAsset.getAllAssetsOfType(itemType);
		// A null or empty lookup adds nothing to the package element.
		if(assets == null || assets.size() == 0) return;  // Nothing to do
		
		if(assets.size() > 1) {
			logger.debug("Found multiple assets of type: " + itemType + " Will add the first one to the doc.");
		}
		
		Element assetElement = buildAssetElement(assets.get(0),true);
		for (Relation r : assets.get(0).getRelations())
		{
			if (r.getTargetAsset().getType().equals( Item.ItemType.FILE.name()))
			{
				List<Field> file_flds = r.getTargetAsset().getFields();
				if (file_flds != null && !file_flds.isEmpty())
				{
					Element fileElement = buildFileElement(r.getTargetAsset());
					assetElement.appendChild(fileElement);
				}
			}
		}
		
		// Add FieldsElement
		Element fieldsElement = buildFieldsElement(assets.get(0));
		assetElement.appendChild(fieldsElement);
		
		Element upFieldsElement = buildUnparsableFieldsElement(assets.get(0));
		if (upFieldsElement != null) {
            assetElement.appendChild(upFieldsElement);
        }
        packageElement.appendChild(assetElement);		
	}
	
	/**
	 * Writes one element per matching asset, in list order, each with its files and field
	 * elements.
	 */
	private void addMultipleAssetElements(Asset packageAsset, Element packageElement, String itemType)
	{
		List<Asset> assets = packageAsset.getAllAssetsOfType(itemType);
		if(assets == null || assets.size() == 0) return;  // Nothing to do
		
		for (Asset a:assets)
		{
			Element assetElement = buildAssetElement(a,true);
			for (Relation r : a.getRelations())
			{
				if (r.getTargetAsset().getType().equals( Item.ItemType.FILE.name()))
				{
					List<Field> file_flds = r.getTargetAsset().getFields();
					if (file_flds != null && !file_flds.isEmpty())
					{
						Element fileElement = buildFileElement(r.getTargetAsset());
						assetElement.appendChild(fileElement);
					}
				}
			}
			// Add FieldsElement
			Element fieldsElement = buildFieldsElement(a);
			assetElement.appendChild(fieldsElement);			
			
			Element upFieldsElement = buildUnparsableFieldsElement(a);
			if (upFieldsElement != null) {
                assetElement.appendChild(upFieldsElement);
            }
            packageElement.appendChild(assetElement);
		}
		
	}
	
	/**
	 * Movie and preview groups also get LOGICALCLIP children, appended before their FILE children
	 * because of the two separate loops.
	 */
	private void addMovieOrPreviewElements(Asset packageAsset, Element packageElement, String groupType)
	{
		List<Asset> assets = packageAsset.getAllAssetsOfType(groupType);
		// Only null is checked here; an empty list simply runs the loop zero times.
		if(assets == null)  return;  // Nothing to do
		
		for (Asset a:assets)
		{
			Element assetElement = buildAssetElement(a,true);
			for (Relation r : a.getRelations())
			{
				if (r.getTargetAsset().getType().equals( Item.ItemType.LOGICALCLIP.name()))
				{
                    Element logicalClipElement = buildLogicalClipElement(r.getTargetAsset());
                    assetElement.appendChild(logicalClipElement);					
				}
			}
			for (Relation r : a.getRelations())
			{
				if (r.getTargetAsset().getType().equals( Item.ItemType.FILE.name()))
				{
					List<Field> file_flds = r.getTargetAsset().getFields();
					if (file_flds != null && !file_flds.isEmpty())
					{
						Element fileElement = buildFileElement(r.getTargetAsset());
						assetElement.appendChild(fileElement);
					}
				}
			}
			// Add FieldsElement
			Element fieldsElement = buildFieldsElement(a);
			assetElement.appendChild(fieldsElement);			
			Element upFieldsElement = buildUnparsableFieldsElement(a);
            if (upFieldsElement != null) {
                assetElement.appendChild(upFieldsElement);
            }
            packageElement.appendChild(assetElement);
		}
		
	}
	

	/**
	 * Logical clip elements never get originalAssetId, since buildAssetElement is passed false.
	 */
	private Element buildLogicalClipElement(Asset logicalClipAsset) {

        Element logicalClipAssetElement = buildAssetElement(logicalClipAsset, false);
        for (Relation r : logicalClipAsset.getRelations())
            {
                if (r.getTargetAsset().getAssetType().equals(Item.ItemType.FILE.name()))
                {
                    List<Field> file_flds = r.getTargetAsset().getFields();
                    if (file_flds != null && !file_flds.isEmpty())
                    {
                        Element fileElement = buildFileElement(r.getTargetAsset());
                        logicalClipAssetElement.appendChild(fileElement);
                    }
                }
            }
        Element fields = buildFieldsElement(logicalClipAsset);
        logicalClipAssetElement.appendChild(fields);

        Element upFields = buildUnparsableFieldsElement(logicalClipAsset);
        if (upFields != null) { logicalClipAssetElement.appendChild(upFields); }
        return logicalClipAssetElement;
    }

    private Element buildAssetElement(Asset asset, boolean setOriginalAssetId)
	{
        // The element name comes from AssetType.valueOf on the asset's type string; a type string
        // with no matching constant makes valueOf throw IllegalArgumentException.
        Element assetElement = doc.createElement(AssetType.valueOf(asset.getAssetType()).toString());
		assetElement.setAttribute("assetId", String.valueOf(asset.getTTVId().getId()));
		// originalAssetId is written only when requested and the id is non-null and positive.
		if(setOriginalAssetId  && asset.getOriginalAssetID() != null && asset.getOriginalAssetID()>0) {
			assetElement.setAttribute("originalAssetId", String.valueOf(asset.getOriginalAssetID()));
		}
		return assetElement;
	}	
	
	/**
	 * Always returns a Fields element, empty when no field is parsable; only Element children of
	 * the binder's root are imported, so text and whitespace nodes are dropped.
	 */
	private Element buildFieldsElement(Asset asset)
	{
		List<Field> parsableFields = new ArrayList<Field>();
		for(Field f: asset.getFields())
		{
			if(f.getParsable())
			{
				parsableFields.add(f);
			}
		}
		FastFieldBinder fb = new FastFieldBinder();
		// The binder returns its own document, so its nodes are imported into doc rather than
		// appended directly.
		NodeList sourceFieldNodes = fb.buildXml(parsableFields).getDocumentElement().getChildNodes();
		Element fields = doc.createElement("Fields");

		for (int i = 0; i < sourceFieldNodes.getLength(); i++)
		{
			Node item = sourceFieldNodes.item(i);
			if (item instanceof Element)
			{
				fields.appendChild(doc.importNode(item, true));
			}
		}
		return fields;
	}
	
	/**
	 * Returns null only when the binder returns null for the unparsable list, and callers then
	 * skip the element.
	 */
	private Element buildUnparsableFieldsElement(Asset asset)
	{
		List<Field> unParsableFields = new ArrayList<Field>();
		for(Field f: asset.getFields())
		{
			if(!f.getParsable())
			{
				unParsableFields.add(f);
			}
		}
		FastFieldBinder fb = new FastFieldBinder();
		Document upfs = fb.buildUnparsableFields(unParsableFields);
		if(upfs == null) return null;
		
		NodeList sourceFieldNodes = upfs.getDocumentElement().getChildNodes();
		Element upFields = doc.createElement("UnparsableFields");

		for (int i = 0; i < sourceFieldNodes.getLength(); i++)
		{
			Node item = sourceFieldNodes.item(i);
			if (item instanceof Element)
			{
				upFields.appendChild(doc.importNode(item, true));
			}
		}
		return upFields;
	}
	
	/**
	 * Builds a FILE element that nests related FILE assets recursively, each followed by its own
	 * Fields and optional UnparsableFields.
	 */
	private Element buildFileElement(Asset fileAsset)
	{
		Element fileElement = doc.createElement(AssetType.FILE.toString());
		fileElement.setAttribute("assetId", String.valueOf(fileAsset.getTTVId().getId()));
		
		for (Relation r : fileAsset.getRelations()) 
		{
			// Same rule as elsewhere: a nested file is included only when it has at least one
			// field.
			if (r.getTargetAsset().getAssetType().equals(Item.ItemType.FILE.name()))
			{
				List<Field> file_flds = r.getTargetAsset().getFields();
				if (file_flds != null && !file_flds.isEmpty())
				{
					Element childFileElement = buildFileElement(r.getTargetAsset());
					fileElement.appendChild(childFileElement);
				}
			}
		}

		Element fileFields = buildFieldsElement(fileAsset);
		fileElement.appendChild(fileFields);
		Element upFieldsElement = buildUnparsableFieldsElement(fileAsset);
		if(upFieldsElement != null) {
			fileElement.appendChild(upFieldsElement);
		}
		return fileElement;
	}	
	
	
	/**
	 * Parses an ECMF XML file, binds it to assets with ECMFBinder, converts them back and prints
	 * the result.
	 */
	public static void main(String[] args)
	{
		String inputFile = "C:/samples/xmls/ecmf_doc_cl1_1-sample_2.xml";
		
		try {		
			File file = new File(inputFile);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(file);
			String rootNodeName = doc.getDocumentElement().getNodeName();
			System.out.println("...rootNodeName=" + rootNodeName);
			
			List<Asset> assets = new ECMFBinder().bind(doc);
			AssetTreeToDocConverter test = new AssetTreeToDocConverter();
			Document output = test.convert(assets);
	        StringWriter out = new StringWriter();
	        // The third OutputFormat argument turns on indenting, so the printed XML is
	        // pretty-printed.
	        XMLSerializer serializer = new XMLSerializer(out, new OutputFormat("xml", null, true));
	        serializer.serialize(output);		
			System.out.println(out.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
}
