/*
 * Turns an asset tree into an OpenStreamVOD XML document and builds OpenStreamVOD identifiers from
 * asset field values. convertAssetToXMLDocument first lets the superclass build the document. It
 * then reads asset list ids from the VodPlaylistId fields and loads those lists through the asset
 * list manager, which it looks up by injection. Finally it replaces each Segment App_Data element
 * with one App_Data element per list entry, whose Value holds a serialized segment element.
 * extractId and getIdentifier both create an OpenStreamVODIdentifier wired with this handler's
 * search service and mapping resource URL.
 */
package com.ericsson.metadatamanager.specimpl.osvod;

import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.spec.IIdentifier;
import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.specimpl.SingleTitleSpecHandler;
import com.tandbergtv.neptune.util.InjectionUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Single-title spec handler whose alias and root element name are set in the constructor; xpath
 * membership is widened so that custom fields are included.
 */
public class OpenStreamVODSpecHandler extends SingleTitleSpecHandler{
    /**
     * Name of the dummy root element.
     */
    private static final String DUMMY_ROOTELEMENT_NAME = "VOD";
    
    /**
     * Field whose value is the numeric id of an asset list to expand into segments; values that do
     * not parse as a long are skipped.
     */
    private static final String FIELDS_VOD_PLAYLIST_ID = "/Fields/VodPlaylistId";
    
    /**
     * Read from each asset referenced by a list entry to fill the segment's providerID attribute,
     * or an empty string when absent.
     */
    private static final String PROVIDER_ID_XPATH =
        "/Fields/ProviderInfo/Identifier/Id";
    
    /**
     * Read from each referenced asset to fill the segment's assetID attribute, or an empty string
     * when absent.
     */
    private static final String ASSET_ID_XPATH =
        "/Fields/Identifier/Id";
    

   
    /**
     * Name passed to InjectionUtil.injectInstance by getAssetListManagerService.
     */
    private static final String ASSETLIST_MANAGER_SERVICE = "cms/AssetListManager/local";
    
    /**
     * Sets the inherited alias and rootElementName fields that the superclass uses during
     * conversion.
     */
    public OpenStreamVODSpecHandler() {
        alias = "OpenStreamVOD";
        rootElementName = DUMMY_ROOTELEMENT_NAME;
    }

    /**
     * For every spec key in the identifier's TTV path map, reads the first asset field at that
     * path and stores its value under the same key. Keys whose field is missing are left out, so a
     * map with two paths where only one field exists yields a one-entry identifier map.
     */
    public IIdentifier extractId(final Asset asset) {
        OpenStreamVODIdentifier id = new OpenStreamVODIdentifier();
        id.setSearchService(getSearchService());
        id.setMappingResourceUrl(getMappingResourceUrl());
        Map<String, String> idXPaths = id.getTTVPaths();
        Map<String, String> idValues = new HashMap<String, String>();
        Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
        while (iter.hasNext()) {
            final Map.Entry<String, String> entry = iter.next();
            Field f = asset.getFirstField(entry.getValue());
            if (f != null) {
                idValues.put(entry.getKey(), f.getValue());
            }
        }
        id.setSpecIdentifiers(idValues);
        return id;
    }

    /**
     * Returns an identifier with its services configured but no spec identifier values, unlike
     * extractId.
     */
    public IdentifierBase getIdentifier() {
        OpenStreamVODIdentifier id = new OpenStreamVODIdentifier();
        id.setSearchService(this.searchService);
        id.setMappingResourceUrl(this.mappingResourceUrl);
        return id;
    }

    /**
     * Custom fields are always treated as part of the spec.
     * @return true if the xpath belongs to the spec
     */
    @Override
    protected boolean isXPathPartOfSpec(
        final String assetType, final String ttvXPath) {
        // A null xpath never reaches the CustomField check and simply returns the superclass
        // answer; for example "/Fields/CustomField/X" rejected by the superclass still returns
        // true.
        boolean superResult = super.isXPathPartOfSpec(assetType, ttvXPath);
        if (!superResult && ttvXPath != null
            && ttvXPath.contains("CustomField")) {
            return true;
        } else {
            return superResult;
        }
    }

    public String getSpecDisplayName() {
        return "OpenStreamVOD";
    }

    /**
     * Converts the asset to XML and expands each Segment App_Data field
     * into one App_Data element per entry of the referenced asset list.
     * @return document
     */
    @Override
    public Document convertAssetToXMLDocument(final Asset rootAsset)
        throws TranslationException {
        // The superclass builds the whole document first; everything below edits that document in
        // place.
        Document doc = super.convertAssetToXMLDocument(rootAsset);
        List<String> titleListIds = new ArrayList<String>();
        List<Asset> assets = rootAsset.getAllAssets(false);
        for (Asset asset : assets) {
            // Only the first VodPlaylistId field of each asset is collected; the assets scanned
            // are those returned by getAllAssets(false).
            Field field = asset.getFirstField(FIELDS_VOD_PLAYLIST_ID);
            if (field != null) {
                titleListIds.add(field.getValue());
            }
        }
        
        List<AssetList> assetLists = new ArrayList<AssetList>();
        for (String idStr : titleListIds) {
            // Non-numeric ids are dropped here and so can never match a Segment element later.
            long id = 0;
            try {
                id = Long.parseLong(idStr);
            } catch (NumberFormatException nfe) {
                continue;
            }
            // The manager is looked up again for every id; an id that appears twice is loaded and
            // added twice.
            AssetList assetList = getAssetListManagerService().get(id);
            assetLists.add(assetList);
        }
        
        //Replace the content of each complex field with XML containing
        //the data of all the corresponding assets.

        // Find all the values of the Complex Field we want to modify
        XPathFactory xfactory = XPathFactory.newInstance();
        XPath xpath = xfactory.newXPath();
        NodeList segmentNodes = null;
        try {
            // Matches only Segment App_Data elements under a nested Asset's Metadata; an XPath
            // failure aborts the conversion as a TranslationException.
            XPathExpression expr = xpath
                .compile("//ADI/Asset/Asset/Metadata/App_Data[@Name='Segment']");
            segmentNodes = (NodeList) expr.evaluate(doc,
                                                    XPathConstants.NODESET);
        } catch (XPathExpressionException se) {
            throw new TranslationException(se.getLocalizedMessage(), se);
        }

        
        // For each to-be modified complex field:
        for (int i = 0; i < segmentNodes.getLength(); i++) {

            // The Value attribute carries the asset list id and App carries the application name
            // copied onto every replacement element.
            Node appDataNode = segmentNodes.item(i);
            String idStr = appDataNode.getAttributes().getNamedItem("Value").getTextContent();
            String appStr = appDataNode.getAttributes().getNamedItem("App").getTextContent();//Copy the App name over from the field we're carrying the id in.
            Node parent = appDataNode.getParentNode();
            // The original element is removed before its id is parsed, so a non-numeric or
            // unmatched id leaves the Metadata element without any Segment entry.
            parent.removeChild(appDataNode);

            // Find the asset list this field points to:
            long id;
            try {
                id = Long.parseLong(idStr);
            } catch (NumberFormatException nfe) {
                continue;
            }
            AssetList list = null;

            // The loop does not stop at a match, so when several loaded lists share the id, the
            // last one wins.
            for(AssetList al: assetLists){
                if(id == al.getId()){
                    list = al;
                }
            }
            
            if (list != null) {
                // Positions are 1-based and follow the order of getAssetsMap; a list of three
                // entries gives positions 1, 2 and 3.
                int position = 1;
                List<AssetListAssetMap> listAssets = list.getAssetsMap();
                for(AssetListAssetMap alam: listAssets){
                    // Convert the asset to an XML representation:
                    Element newAppData = doc.createElement("App_Data");
                    newAppData.setAttribute("App", appStr);
                    newAppData.setAttribute("Name", "Segment");
                    newAppData.setAttribute("Value", "Patience");//Placeholder, replaced with the segment XML below.
                    // New elements are appended at the end of the parent, not at the removed
                    // element's former place, and keep list order.
                    parent.appendChild(newAppData);                    
                    
                    /**
                     * A metadata element holding the providerID.
                     */
                    long assetId = alam.getAssetId();
                    // The asset is resolved through the entry's title using the entry's asset id,
                    // and its type limits the field lookups below.
                    Asset asset = alam.getTitle().getAsset(assetId);
                    String assetType = asset.getAssetType();
                    List<String> assetTypes = new ArrayList<String>();
                    assetTypes.add(assetType);        
                    /**
                     * this list would contain only -one metadata element (if at all)
                     */
        	        List<Field> providerIdFields = asset.getAllFieldsForXpath(assetTypes, PROVIDER_ID_XPATH);
        	        // Only the first matching field is used; an empty list or null leaves the
        	        // attribute as an empty string rather than omitting it.
        	        String providerIdValue = "";        	        
        	        if(providerIdFields != null && providerIdFields.size()!=0){
        	        	providerIdValue = providerIdFields.get(0).getValue();
        	        }

        	        /**
                     * A metadata element holding the assetID.
                     */
        	        List<Field> assetIdFields = asset.getAllFieldsForXpath(assetTypes, ASSET_ID_XPATH);
        	        String assetIdValue = "";        	        
        	        if(assetIdFields != null && assetIdFields.size()!=0){        	        	
        	        	assetIdValue = assetIdFields.get(0).getValue();
        	        }
                    
                    
                    
                    
                    Element segment = doc.createElement("segment");
                    // segmentID is the id of the list entry mapping, not of the referenced asset.
                    segment.setAttribute("segmentID",alam.getId()+"");                    
                    segment.setAttribute("providerID",providerIdValue);
                    segment.setAttribute("assetID",assetIdValue);
                    segment.setAttribute("position", Integer.toString(position));
                    position++;                    
                    
                    // Integer metadata (startNPT, endNPT) is written only when present, while the
                    // string metadata below is written only when non-null and non-empty.
                    AssetListElementMetadata startNpt = alam.getAssetListElementMetadata("startNPT");
                    if( startNpt!=null &&  startNpt.getIntegerValue() != null){
                        segment.setAttribute("startNPT",startNpt.getIntegerValue()+""); 
                    }
                    
                    AssetListElementMetadata endNpt = alam.getAssetListElementMetadata("endNPT");
                    if(endNpt!=null &&  endNpt.getIntegerValue() != null){
                        segment.setAttribute("endNPT",endNpt.getIntegerValue()+"");
                    }

                    AssetListElementMetadata usage = alam.getAssetListElementMetadata("usage");
                    if(usage!=null && usage.getStringValue()!=null && !usage.getStringValue().equals("")){
                        segment.setAttribute("usage",usage.getStringValue());
                    }
                    
                    AssetListElementMetadata trickModeRestricted = alam.getAssetListElementMetadata("trickModeRestricted");
                    if( trickModeRestricted!=null && trickModeRestricted.getStringValue()!=null &&  !trickModeRestricted.getStringValue().equals("")){
                        segment.setAttribute("trickModeRestricted",trickModeRestricted.getStringValue());
                    }
                    
                    AssetListElementMetadata displayRestricted = alam.getAssetListElementMetadata("displayRestricted");
                    if( displayRestricted!=null && displayRestricted.getStringValue()!=null  && !displayRestricted.getStringValue().equals("")){
                        segment.setAttribute("displayRestricted",displayRestricted.getStringValue());
                    }
                    
                    AssetListElementMetadata segmentName = alam.getAssetListElementMetadata("segmentName");
                    if(segmentName!=null && segmentName.getStringValue()!= null && !segmentName.getStringValue().equals("")){
                        segment.setAttribute("segmentName",segmentName.getStringValue());
                    }
                    AssetListElementMetadata rollsRestricted = alam.getAssetListElementMetadata("rollsRestricted");
                    if(rollsRestricted!=null && rollsRestricted.getStringValue()!=null && !rollsRestricted.getStringValue().equals("")){
                        segment.setAttribute("rollsRestricted",rollsRestricted.getStringValue());
                    }
                    AssetListElementMetadata contentRestricted = alam.getAssetListElementMetadata("contentRestricted");
                    if(contentRestricted!=null && contentRestricted.getStringValue()!=null && !contentRestricted.getStringValue().equals("")){
                        segment.setAttribute("contentRestricted",contentRestricted.getStringValue());
                    }

                    //  Write the XML string:
                    StringWriter buffer = new StringWriter();
                    try {
                        //Use a Transformer for output
                        TransformerFactory transFactory = TransformerFactory
                            .newInstance();
                        // Serializing just the segment node with no XML declaration gives a bare
                        // fragment such as a segment tag with segmentID="7" and position="1",
                        // which becomes attribute text and is escaped when the document is
                        // written.
                        Transformer transformer = transFactory.newTransformer();
                        transformer.setOutputProperty(
                            OutputKeys.OMIT_XML_DECLARATION, "yes");
                        DOMSource source = new DOMSource(segment);
                        StreamResult result = new StreamResult(buffer);
                        transformer.transform(source, result);
                    } catch (TransformerConfigurationException se) {
                        // Both transformer failures are rethrown as TranslationException, ending
                        // the whole conversion.
                        throw new TranslationException(se.getLocalizedMessage(),
                                                       se);
                    } catch (TransformerException se) {
                        throw new TranslationException(se.getLocalizedMessage(),
                                                       se);
                    }

                    //Then update the newly created App_Data element with this as the new value.
                    newAppData.setAttribute("Value", buffer.toString());

                    
                }                
            }
        }        
        // Other elements produced by the superclass are returned unchanged.
        return doc;
    }

    /**
     * Each call performs a fresh lookup; a RuntimeException from the injection is replaced by one
     * whose message names the service.
     */
    private IAssetListManager getAssetListManagerService() {
        IAssetListManager service = null;
        try {
            // lookup the service
            service = (IAssetListManager) InjectionUtil.injectInstance(
                ASSETLIST_MANAGER_SERVICE);
        } catch (RuntimeException re) {
            String msg = "Failed to lookup the "
                + "Asset List Manager service(" + ASSETLIST_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
        return service;
    }
}
