/*
 * Turns a metadata asset tree into an ADI3 XML document. It first adds helper fields to the asset,
 * then lets the superclass render them, then edits the resulting DOM and takes the helper fields
 * out again. convertAssetToXMLDocument drives the whole sequence: it injects referenced-title
 * identifiers, grouped category fields and timecode value/id fields, and calls the superclass. It
 * then fills SegmentRef attributes for referenced titles and replaces SegmentRefID placeholders
 * with SegmentRef elements built from asset lists. Each injection helper is paired with a removal
 * helper that matches the same XPath constants exactly, so a new temporary XPath needs both sides.
 * Title, title search and asset list services are looked up by name on every use.
 */
package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.titlefilter.CriteriaMode;
import com.tandbergtv.cms.titlefilter.TitleFilter;
import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.FieldTree;
import com.tandbergtv.metadatamanager.model.FieldTreeNode;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.spec.IIdentifier;
import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.specimpl.SingleTitleNewSpecHandler;
import com.tandbergtv.metadatamanager.util.binder.AssetType;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Spec handler for the CL3_0 (ADI3) specification.
 */
public class CL3_0SpecHandler extends SingleTitleNewSpecHandler {

    /**
     * Root element name handed to the superclass by the constructor.
     */
    private static final String ADI_ROOTELEMENT_NAME = "ADI3";
    /**
     * Field whose value is taken as an asset list id. After rendering it is collected from every
     * asset and parsed as a long; values that are not numbers are skipped.
     */
    private static final String FIELDS_VOD_PLAYLIST_ID = "/Fields/VodPlaylistId";
    private static final String PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";
    private static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";
    private static final String DURATION_XPATH = "/Fields/Duration/Duration";
    /**
     * Temporary XPaths that carry each referenced title's provider and asset identifiers. The
     * superclass renders them as TitleGroup content, and removeRefTitleIdFields deletes them
     * afterwards by exact XPath match.
     */
    private static final String REFTITLE_PROVIDER_ID_XPATH = "/Fields/TitleGroup/ProviderInfo/Identifier/Id";
    private static final String REFTITLE_ASSET_ID_XPATH = "/Fields/TitleGroup/Identifier/Id";
    /**
     * The four timecode XPaths. TIMECODE_VALUE and TIMECODE_ID are appended to them to form the
     * temporary child fields that the signal group helpers add and later remove.
     */
    private static final String TIMECODE1_XPATH = "/Fields/Avails/Avail/TimeCodeOne";
    private static final String TIMECODE2_XPATH = "/Fields/Avails/Avail/TimeCodeTwo";
    private static final String TIMECODE3_XPATH = "/Fields/Avails/Avail/TimeCodeThree";
    private static final String TIMECODE4_XPATH = "/Fields/Avails/Avail/TimeCodeFour";
    private static final String TIMECODE_VALUE = "/Value";
    private static final String TIMECODE_ID = "/Identifier/Id";
    /**
     * Names passed to InjectionUtil to look up the services used while building the document.
     */
    private static final String ASSETLIST_MANAGER_SERVICE = "cms/AssetListManager/local";
    private static final String TITLE_SEARCH_SERVICE = "cms/TitleSearchServiceProxy/local";
    /**
     * Entries listed here are emitted unchanged in RollsRestricted or ContentRestricted elements.
     * Any other comma-separated entry is written with a private: prefix.
     */
    private static final String[] ROLLS_RESTRICTED_VALUES = {"PRE_ROLLS", "MID_ROLLS", "POST_ROLLS"};
    private static final String[] CONTENT_RESTRICTED_VALUES = {"AUDIO", "VIDEO", "CAPTION"};
    /**
     * Namespace URIs and qualified-name prefixes for created elements. The custom prefix is also
     * used to find SegmentRef and SegmentRefID elements by their qualified tag name.
     */
    private static final String ericssonNSUri = "http://www.ericsson.com/namespaces/metadata/xsd/COD/1";
    private static final String ericssonPrefix = "ericsson:";
    private static final String ADI3coreNSUri = "http://www.cablelabs.com/namespaces/metadata/xsd/core/1";
    private static final String ADI3corePrefix = "core:";

    /**
     * Category source XPath and the child node names read from each category tree node.
     */
    private static final String CATEGORY_XPATH = "/Fields/Categories/Category";
    private static final String CATEGORY_TEXT = "Text";
    private static final String CATEGORY_MARKET = "Market";
    /**
     * Serves both as the fixed index 1 in temporary index lists and as the occurrence argument
     * passed to FieldTreeNode.getNode.
     */
    private static final Integer INDICATOR = 1;

    /**
     * Temporary XPaths under which categories are re-emitted, grouped by text, each with its set
     * of markets.
     */
    private static final String CATEGORY_TMP_TEXT_XPATH = "/Fields/CategoriesTmp/Category/Text";
    private static final String CATEGORY_TMP_MARKET_XPATH = "/Fields/CategoriesTmp/Category/Market";

    private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";

    private static Logger logger = Logger.getLogger(CL3_0SpecHandler.class);

    /**
     * The superclass relies on the alias and the root element name set here.
     */
    public CL3_0SpecHandler() {
        super.alias = "CL3_0";
        super.rootElementName = ADI_ROOTELEMENT_NAME;
    }

    /**
     * Builds an identifier carrying the spec identifier values found on the asset. For each
     * identifier key, the mapped TTV XPath is read and the first field's value is stored under
     * that key. Keys with no field on the asset are left out of the map, not stored as null.
     */
    @Override
    public IIdentifier extractId(Asset asset) {
        CL3_0_Identifier id = new CL3_0_Identifier();
        id.setSearchService(getSearchService());
        id.setMappingResourceUrl(getMappingResourceUrl());
        Map<String, String> idXPaths = id.getTTVPaths();
        Map<String, String> idValues = new HashMap<String, String>();
        Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Field f = asset.getFirstField(entry.getValue());
            if (f != null) {
                idValues.put(entry.getKey(), f.getValue());
            }
        }
        id.setSpecIdentifiers(idValues);
        return id;
    }

    /**
     * Returns an identifier that has its services set but no spec identifier values, unlike
     * extractId.
     */
    @Override
    public IdentifierBase getIdentifier() {
        CL3_0_Identifier identifier = new CL3_0_Identifier();
        identifier.setSearchService(searchService);
        identifier.setMappingResourceUrl(mappingResourceUrl);
        return identifier;
    }

    /**
     * In addition to the XPaths known to the superclass, any XPath containing
     * a custom field is treated as part of the spec.
     */
    @Override
    protected boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
        // A null XPath, or one without CustomField, falls through to whatever the superclass
        // answers.
        boolean superResult = super.isXPathPartOfSpec(assetType, ttvXPath);
        if (!superResult && ttvXPath != null
                && ttvXPath.contains("CustomField")) {
            return true;
        }
        return superResult;
    }

    @Override
    public Document convertAssetToXMLDocument(Asset rootAsset) throws TranslationException {

        // Emulate: List<Long> refTitleIds = group.getReferencedTitleIds();
        Group g = (Group) rootAsset;
        // getDeclaredMethod only finds a method declared on the runtime class itself. When it is
        // absent, refTitleIds stays null and all referenced-title handling below is skipped. Any
        // other reflection error is logged and skipped the same way.
        List<Long> refTitleIds = null;
        try {
            Method method = g.getClass().getDeclaredMethod("getReferencedTitleIds");
            refTitleIds = (List<Long>) method.invoke(g);
        } catch (NoSuchMethodException e) {
            logger.debug("This version of CMS do not support offer with referenced titles");
        } catch (Exception e) {
            logger.error("Error getting referenced titles from asset :" + e.getMessage());
        }

        // Inject identifier fields of the referenced titles
        if (refTitleIds != null) {
            // The list is replaced by the ids that actually received identifier fields, in their
            // original order, so the SegmentRef pairing after rendering sees exactly those titles.
            // An empty input list comes back empty after one pair of empty identifier fields is
            // injected.
            refTitleIds = injectRefTitleIdFields(rootAsset, refTitleIds);
        }

        // Temporarily inject Category Text and Market fields
        Map<String, Set<String>> mapCat = generateCategoryMap(rootAsset);
        // Category fields are injected only when at least one category was found, and the same
        // check guards their removal below.
        if (mapCat != null && !mapCat.isEmpty()) {
            injectCategoryTmpFields(rootAsset, mapCat);
        }

        // Signal Group marker information is extracted from timecode values, if available
        prepAssetforSignalGroup(rootAsset);

        // All temporary fields must be on the asset before this call, because the superclass
        // renders from the asset's fields; the cleanups that follow restore the asset afterwards.
        Document doc = super.convertAssetToXMLDocument(rootAsset);

        // Removes the Signal Group Marker Fields that were injected into the asset
        cleanupAssetFromSignalGroup(rootAsset);

        // Fill in the attributes of the SegmentRef elements for each referenced title
        if (refTitleIds != null) {
            // Relies on the superclass having emitted one SegmentRef element per injected
            // referenced title, in the same order as refTitleIds, which now holds only those.
            this.mergeSegmentGroupAssetsToXMLDocumentForSeason(doc, refTitleIds);
            // Strips the temporary TitleGroup identifier fields, including the empty pair added
            // for an empty reference list, so the caller's asset is left without them.
            removeRefTitleIdFields(rootAsset);
        }

        // Clean up Category temporary store
        if (mapCat != null && !mapCat.isEmpty()) {
            removeCategoryTmpFields(rootAsset);
        }

        // Title lists referenced through VodPlaylistId
        List<String> titleListIds = new ArrayList<String>();
        // Every asset returned by getAllAssets(false) contributes its first VodPlaylistId value,
        // and duplicate ids are kept.
        List<Asset> assets = rootAsset.getAllAssets(false);
        for (Asset asset : assets) {
            Field field = asset.getFirstField(FIELDS_VOD_PLAYLIST_ID);
            if (field != null) {
                titleListIds.add(field.getValue());
            }
        }
        // The merge runs only when at least one id was found. It parses each id and fetches the
        // matching asset list itself.
        if (titleListIds.size() > 0) {
            this.mergeSegmentGroupAssetsToXMLDocument(doc, titleListIds);
        }

        return doc;
    }

    /**
     * Fills timing attributes on existing SegmentRef elements, one per referenced title, using
     * that title's Duration field fetched through the title manager. The document is changed in
     * place and returned.
     */
    private Document mergeSegmentGroupAssetsToXMLDocumentForSeason(Document doc, List<Long> refTitleIds) throws TranslationException {

        // getElementsByTagName compares the full qualified name, so only elements written with the
        // ericsson: prefix match.
        NodeList segmentRefNodes = doc.getElementsByTagName(ericssonPrefix + "SegmentRef");

        int position = 1;
        DecimalFormat df = new DecimalFormat("0.000000");
        // The index i walks both the node list and the id list together. position is always i + 1
        // and counts nodes that were skipped, so the third id gets position 3.
        for (int i = 0; i < refTitleIds.size(); i++, position++) {
            // item returns null when there are fewer SegmentRef nodes than ids, and that id is
            // then skipped.
            Node segmentNode = segmentRefNodes.item(i);
            if (segmentNode != null) {

                Title title = getTitleManager().get(refTitleIds.get(i));
                // Only the first TITLE asset of the title is consulted for its duration.
                Asset titleAsset = title.getAssets(AssetType.TITLE.name()).get(0);

                String strDuration = "";
                List<Field> fieldList = titleAsset.getFields(DURATION_XPATH);
                if (fieldList != null && fieldList.size() != 0) {
                    strDuration = fieldList.get(0).getValue();
                }
                // For a Duration of 01:30:15, duration is 5415, endNPT becomes 5415.000000 and
                // runtime becomes PT1H30M15S. A missing or unparsable duration gives 0, endNPT
                // 0.000000 and runtime PT0H0M0S.
                long duration = durationToSecs(strDuration);

                ((Element) segmentNode).setAttribute("startNPT", "0");
                ((Element) segmentNode).setAttribute("endNPT", df.format(duration));
                ((Element) segmentNode).setAttribute("runtime", secondsToDuration(duration));
                ((Element) segmentNode).setAttribute("position", String.valueOf(position));
            }
        }

        return doc;
    }

    /**
     * Replaces each SegmentRefID placeholder inside an Asset element with SegmentRef elements, one
     * per entry of the asset list named by its PlaylistId attribute. Each SegmentRef gets
     * identifiers, timing, flags and usage control children taken from the list entry's metadata.
     * The document is changed in place and returned.
     */
    private Document mergeSegmentGroupAssetsToXMLDocument(Document doc, List<String> titleListIds) throws TranslationException {

        List<AssetList> assetLists = new ArrayList<AssetList>();
        // Each id that parses is fetched from the asset list manager. Ids that do not parse are
        // skipped and so never match a placeholder.
        for (String idStr : titleListIds) {
            long id = 0;
            try {
                id = Long.parseLong(idStr);
            } catch (NumberFormatException nfe) {
                continue;
            }
            assetLists.add(getAssetListManagerService().get(id));
        }

        // Matches elements whose tag name is exactly Asset. Adding SegmentRef children and
        // removing SegmentRefID children does not change which elements this list holds.
        NodeList assetNodes = doc.getElementsByTagName("Asset");

        for (int i = 0; i < assetNodes.getLength(); i++) {
            Node parent = assetNodes.item(i);
            // Only the first SegmentRefID found under each Asset element is replaced.
            Node segmentNode = ((Element) parent).getElementsByTagName(ericssonPrefix + "SegmentRefID").item(0);
            if (segmentNode != null) {
                // Each placeholder is expected to carry a PlaylistId attribute. The placeholder is
                // removed even when no list matches it (or the id is not a number), and then no
                // segments are added.
                String idStr = segmentNode.getAttributes().getNamedItem("PlaylistId").getTextContent();
                parent.removeChild(segmentNode);
                long id;
                try {
                    id = Long.parseLong(idStr);
                } catch (NumberFormatException nfe) {
                    continue;
                }
                // The loop does not stop at the first match, so when two fetched lists share an
                // id, the last one wins.
                AssetList list = null;
                for (AssetList al : assetLists) {
                    if (id == al.getId()) {
                        list = al;
                    }
                }
                if (list != null) {
                    List<AssetListAssetMap> listAssets = list.getAssetsMap();
                    int position = 1;
                    // Segments are appended in the list's own order, and position starts at 1 for
                    // every placeholder.
                    for (AssetListAssetMap alam : listAssets) {
                        long assetId = alam.getAssetId();
                        Asset asset = alam.getTitle().getAsset(assetId);
                        String assetType = asset.getAssetType();

                        //If a Package or Movie, get Title's fields
                        List<String> assetTypeList = new ArrayList<String>();
                        // For Package or Movie entries, the identifiers are read from the title's
                        // first TITLE asset. Direct Title entries are used as they are, and any
                        // other type stops the whole conversion with a TranslationException.
                        if (assetType.equals(AssetType.PACKAGE.name()) || assetType.equals(AssetType.MOVIE.name())) {
                            Asset titleAsset = alam.getTitle().getAssets(AssetType.TITLE.name()).get(0);
                            assetType = titleAsset.getAssetType();
                            asset = titleAsset;
                        } else if (!assetType.equals(AssetType.TITLE.name())) {
                            throw new TranslationException("Segment references an invalid asset type; Only Package, Title, and Movie assets are allowed.", new Throwable());
                        }
                        assetTypeList.add(assetType);

                        // Missing provider or asset ids become empty strings. For provider P and
                        // asset A, uriId is P/ContentGroup/A; with neither present it is
                        // /ContentGroup/.
                        List<Field> providerIdList = asset.getAllFieldsForXpath(assetTypeList, PROVIDER_ID_XPATH);
                        String providerIdValue = "";
                        if (providerIdList != null && providerIdList.size() != 0) {
                            providerIdValue = providerIdList.get(0).getValue();
                        }

                        List<Field> assetIdList = asset.getAllFieldsForXpath(assetTypeList, ASSET_ID_XPATH);
                        String assetIdValue = "";
                        if (assetIdList != null && assetIdList.size() != 0) {
                            assetIdValue = assetIdList.get(0).getValue();
                        }

                        String strDuration = "";
                        // The duration always comes from the title's TITLE asset, whatever asset
                        // type the entry referenced.
                        Asset titleAsset = alam.getTitle().getAssets(AssetType.TITLE.name()).get(0);
                        List<Field> fieldList = titleAsset.getAllFieldsForXpath(assetTypeList, DURATION_XPATH);
                        if (fieldList != null && fieldList.size() != 0) {
                            strDuration = fieldList.get(0).getValue();
                        }

                        Element segment = doc.createElementNS(ericssonNSUri, ericssonPrefix + "SegmentRef");
                        segment.setAttribute("uriId", providerIdValue + "/ContentGroup/" + assetIdValue);
                        segment.setAttribute("position", Integer.toString(position));

                        // With no usable segmentID metadata, the default is built from the current
                        // position, so the first segment gets segment_1.
                        AssetListElementMetadata segmentId = alam.getAssetListElementMetadata("segmentID");
                        if (segmentId == null || segmentId.getStringValue() == null || segmentId.getStringValue().equals("")) {
                            segment.setAttribute("segmentID", "segment_" + position);
                        } else {
                            segment.setAttribute("segmentID", segmentId.getStringValue());
                        }

                        // position is advanced here because only the position and segmentID
                        // attributes above use it.
                        position++;

                        long startnpt = 0;
                        long endnpt = 0;
                        DecimalFormat df = new DecimalFormat("0.000000");
                        // NPT metadata is in milliseconds. For 12345, startnpt becomes 12 by
                        // integer division and the attribute becomes 12.345000. A missing value
                        // leaves the attribute off and the number at 0.
                        AssetListElementMetadata startNpt = alam.getAssetListElementMetadata("startNPT");
                        if (startNpt != null && startNpt.getIntegerValue() != null) {
                            startnpt = startNpt.getIntegerValue() / 1000;
                            segment.setAttribute("startNPT", df.format(startNpt.getIntegerValue() / 1000.0));
                        }

                        AssetListElementMetadata endNpt = alam.getAssetListElementMetadata("endNPT");
                        if (endNpt != null && endNpt.getIntegerValue() != null) {
                            endnpt = endNpt.getIntegerValue() / 1000;
                            segment.setAttribute("endNPT", df.format(endNpt.getIntegerValue() / 1000.0));
                        }

                        // A positive title duration caps the end point and fills it in when it is
                        // absent. With duration 5415, an endNPT of 0 or 6000 becomes 5415, while
                        // 3000 stays 3000. With duration 0 the end stays as given.
                        long duration = durationToSecs(strDuration);
                        if (duration > 0 && (endnpt == 0 || endnpt > duration)) {
                            endnpt = duration;
                        }

                        // With startnpt 12 and endnpt 5415, runtime is 5403 seconds, which is
                        // written as PT1H30M3S.
                        long runtime = endnpt - startnpt;
                        segment.setAttribute("runtime", secondsToDuration(runtime));

                        // A usage value of exactly OPTIONAL gives optional=true and any other
                        // non-empty value gives false. Missing or empty usage leaves the attribute
                        // off.
                        AssetListElementMetadata usage = alam.getAssetListElementMetadata("usage");
                        if (usage != null && usage.getStringValue() != null && !usage.getStringValue().equals("")) {
                            if (usage.getStringValue().equals("OPTIONAL")) {
                                segment.setAttribute("optional", "true");
                            } else {
                                segment.setAttribute("optional", "false");
                            }
                        }

                        // The displayRestricted text is copied as it is into a DisplayType child.
                        AssetListElementMetadata displayRestricted = alam.getAssetListElementMetadata("displayRestricted");
                        if (displayRestricted != null && displayRestricted.getStringValue() != null && !displayRestricted.getStringValue().equals("")) {
                            Element displayAsset = doc.createElementNS(ericssonNSUri, ericssonPrefix + "DisplayType");
                            displayAsset.setTextContent(displayRestricted.getStringValue());
                            segment.appendChild(displayAsset);
                        }

                        AssetListElementMetadata isResumeEnabled = alam.getAssetListElementMetadata("IsResumeEnabled");
                        if (isResumeEnabled != null && isResumeEnabled.getStringValue() != null && !isResumeEnabled.getStringValue().equals("")) {
                            Element e = doc.createElementNS(ericssonNSUri, ericssonPrefix + "IsResumeEnabled");
                            e.setTextContent(isResumeEnabled.getStringValue());
                            segment.appendChild(e);
                        }

                        // Matching is done on the uppercased value with contains. For example,
                        // ff,pause becomes FF,PAUSE and yields one trick exclusion with scale
                        // 0.0,100 and one pause exclusion. The TrickModesRestricted element is
                        // appended even when no keyword matched.
                        AssetListElementMetadata trickModeRestricted = alam.getAssetListElementMetadata("trickModeRestricted");
                        if (trickModeRestricted != null && trickModeRestricted.getStringValue() != null && !trickModeRestricted.getStringValue().equals("")) {
                            Element e = doc.createElementNS(ericssonNSUri, ericssonPrefix + "TrickModesRestricted");
                            String trickModes = trickModeRestricted.getStringValue().toUpperCase();
                            if (trickModes.contains("FF")) {
                                Element tme = doc.createElementNS(ADI3coreNSUri, ADI3corePrefix + "TrickModeExclusion");
                                tme.setAttribute("type", "trick");
                                tme.setAttribute("scale", "0.0,100");
                                e.appendChild(tme);
                            }
                            if (trickModes.contains("RW")) {
                                Element tme = doc.createElementNS(ADI3coreNSUri, ADI3corePrefix + "TrickModeExclusion");
                                tme.setAttribute("type", "trick");
                                tme.setAttribute("scale", "-100,0.0");
                                e.appendChild(tme);
                            }
                            if (trickModes.contains("PAUSE")) {
                                Element tme = doc.createElementNS(ADI3coreNSUri, ADI3corePrefix + "TrickModeExclusion");
                                tme.setAttribute("type", "pause");
                                e.appendChild(tme);
                            }
                            segment.appendChild(e);
                        }

                        // This collects the on-disk windows and durations and the roll and content
                        // restrictions. It is attached only if something was added to it.
                        Element usageControlInfo = doc.createElementNS(ericssonNSUri, ericssonPrefix + "UsageControlInfo");

                        // The window start is written as the date text, then T, then the time text
                        // or 00:00:00 when the time is missing, then Z. No validation of either
                        // part is done. The end window below follows the same rule.
                        AssetListElementMetadata onDiskWindowStartDate = alam.getAssetListElementMetadata("OnDiskWindowStartDate");
                        AssetListElementMetadata onDiskWindowStartTime = alam.getAssetListElementMetadata("OnDiskWindowStartTime");
                        if (onDiskWindowStartDate != null && onDiskWindowStartDate.getStringValue() != null && !onDiskWindowStartDate.getStringValue().equals("")) {
                            String timeStr = "00:00:00";
                            if (onDiskWindowStartTime != null && onDiskWindowStartTime.getStringValue() != null && !onDiskWindowStartTime.getStringValue().equals("")) {
                                timeStr = onDiskWindowStartTime.getStringValue();
                            }

                            Element e = doc.createElementNS(ericssonNSUri, ericssonPrefix + "OnDiskWindowStart");
                            e.setTextContent(onDiskWindowStartDate.getStringValue() + "T" + timeStr + "Z");
                            usageControlInfo.appendChild(e);
                        }

                        AssetListElementMetadata onDiskWindowEndDate = alam.getAssetListElementMetadata("OnDiskWindowEndDate");
                        AssetListElementMetadata onDiskWindowEndTime = alam.getAssetListElementMetadata("OnDiskWindowEndTime");
                        if (onDiskWindowEndDate != null && onDiskWindowEndDate.getStringValue() != null && !onDiskWindowEndDate.getStringValue().equals("")) {
                            String timeStr = "00:00:00";
                            if (onDiskWindowEndTime != null && onDiskWindowEndTime.getStringValue() != null && !onDiskWindowEndTime.getStringValue().equals("")) {
                                timeStr = onDiskWindowEndTime.getStringValue();
                            }

                            Element e = doc.createElementNS(ericssonNSUri, ericssonPrefix + "OnDiskWindowEnd");
                            e.setTextContent(onDiskWindowEndDate.getStringValue() + "T" + timeStr + "Z");
                            usageControlInfo.appendChild(e);
                        }

                        // Integer minute values are written as durations, so 30 becomes PT30M. The
                        // two elements below follow the same pattern.
                        AssetListElementMetadata onDiskMinDuration = alam.getAssetListElementMetadata("OnDiskMinDuration");
                        if (onDiskMinDuration != null && onDiskMinDuration.getIntegerValue() != null) {
                            Element e = doc.createElementNS(ericssonNSUri, ericssonPrefix + "OnDiskMinDuration");
                            e.setTextContent("PT" + onDiskMinDuration.getIntegerValue() + "M");
                            usageControlInfo.appendChild(e);
                        }

                        AssetListElementMetadata onDiskMaxDuration = alam.getAssetListElementMetadata("OnDiskMaxDuration");
                        if (onDiskMaxDuration != null && onDiskMaxDuration.getIntegerValue() != null) {
                            Element e = doc.createElementNS(ericssonNSUri, ericssonPrefix + "OnDiskMaxDuration");
                            e.setTextContent("PT" + onDiskMaxDuration.getIntegerValue() + "M");
                            usageControlInfo.appendChild(e);
                        }

                        AssetListElementMetadata onDiskMaxDurationAfterView = alam.getAssetListElementMetadata("OnDiskMaxDurationAfterView");
                        if (onDiskMaxDurationAfterView != null && onDiskMaxDurationAfterView.getIntegerValue() != null) {
                            Element e = doc.createElementNS(ericssonNSUri, ericssonPrefix + "OnDiskMaxDurationAfterView");
                            e.setTextContent("PT" + onDiskMaxDurationAfterView.getIntegerValue() + "M");
                            usageControlInfo.appendChild(e);
                        }

                        // The comma-separated list is trimmed entry by entry. For example,
                        // PRE_ROLLS, custom yields RollsRestricted PRE_ROLLS and RollsRestricted
                        // private:custom, and empty entries yield private: with nothing after it.
                        AssetListElementMetadata rollsRestricted = alam.getAssetListElementMetadata("rollsRestricted");
                        if (rollsRestricted != null && rollsRestricted.getStringValue() != null && !rollsRestricted.getStringValue().equals("")) {
                            String[] rolls = rollsRestricted.getStringValue().split(",");
                            for (String r : rolls) {
                                Element elem = doc.createElementNS(ericssonNSUri, ericssonPrefix + "RollsRestricted");
                                if (Arrays.asList(ROLLS_RESTRICTED_VALUES).contains(r.trim())) {
                                    elem.setTextContent(r.trim());
                                } else {
                                    elem.setTextContent("private:" + r.trim());
                                }
                                usageControlInfo.appendChild(elem);
                            }
                        }

                        AssetListElementMetadata contentRestricted = alam.getAssetListElementMetadata("contentRestricted");
                        if (contentRestricted != null && contentRestricted.getStringValue() != null && !contentRestricted.getStringValue().equals("")) {
                            String[] values = contentRestricted.getStringValue().split(",");
                            for (String s : values) {
                                Element elem = doc.createElementNS(ericssonNSUri, ericssonPrefix + "ContentRestricted");
                                if (Arrays.asList(CONTENT_RESTRICTED_VALUES).contains(s.trim())) {
                                    elem.setTextContent(s.trim());
                                } else {
                                    elem.setTextContent("private:" + s.trim());
                                }
                                usageControlInfo.appendChild(elem);
                            }
                        }

                        // This keeps an empty UsageControlInfo element out of the output.
                        if (usageControlInfo.hasChildNodes()) {
                            segment.appendChild(usageControlInfo);
                        }

                        // Each segment is appended after the Asset element's existing children, in
                        // list order.
                        parent.appendChild(segment);
                    }
                }
            }
        }

        return doc;
    }

    /**
     * Fractional seconds are cut off before parsing. For example, 01:30:15.5 becomes 01:30:15 and
     * gives 1*3600 + 30*60 + 15 = 5415. Anything without exactly three colon-separated parts gives
     * 0, and a non-numeric part throws NumberFormatException.
     */
    private int durationToSecs(String strDuration) {
        int duration = 0;
        if (strDuration != null && strDuration.length() > 0) {
            if (strDuration.indexOf(".") != -1) {
                strDuration = strDuration.substring(0, strDuration.indexOf("."));
            }
            String[] tokens = strDuration.split(":");
            if (tokens.length == 3) {
                duration = Integer.parseInt(tokens[0]) * 60 * 60 + Integer.parseInt(tokens[1]) * 60 + Integer.parseInt(tokens[2]);
            }
        }
        return duration;
    }

    /**
     * Converts seconds to a duration with whole hours, minutes and seconds. For example, 5415
     * gives 1 hour, 1815 % 3600 / 60 = 30 minutes and 15 seconds, which is PT1H30M15S; 0 gives
     * PT0H0M0S.
     */
    private String secondsToDuration(long secs) {
        long hours = secs / 3600;
        long minutes = (secs % 3600) / 60;
        long seconds = secs % 60;
        return "PT" + hours + "H" + minutes + "M" + seconds + "S";
    }

    /**
     * The service is looked up on every call. A lookup failure is rethrown as a RuntimeException
     * whose message names the lookup name; the title search and title manager lookups below work
     * the same way.
     */
    private IAssetListManager getAssetListManagerService() {
        try {
            return (IAssetListManager) InjectionUtil.injectInstance(ASSETLIST_MANAGER_SERVICE, IAssetListManager.class);
        } catch (RuntimeException e) {
            String msg = "Failed to lookup the Asset List Manager service" + "(" + ASSETLIST_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
    }

    /**
     * Adds the provider and asset identifiers of each referenced title as temporary TitleGroup
     * fields, so the superclass emits one group per title, and returns the ids of the titles that
     * got them, in order.
     */
    private List<Long> injectRefTitleIdFields(Asset rootAsset, List<Long> refTitleIds) {

        // Inject empty fields when list is empty
        if (refTitleIds.isEmpty()) {
            // When there are no referenced titles, one empty provider/asset id pair is still
            // placed at position 1, so the superclass emits a single TitleGroup with empty
            // identifiers.
            Field tmpProvIdFld = new Field(REFTITLE_PROVIDER_ID_XPATH, "");
            Field tmpAssetIdFld = new Field(REFTITLE_ASSET_ID_XPATH, "");
            tmpProvIdFld.setIndices(getIndices(true, 1));
            tmpAssetIdFld.setIndices(getIndices(false, 1));
            rootAsset.addField(tmpProvIdFld);
            rootAsset.addField(tmpAssetIdFld);
            return refTitleIds;
        }

        // Query PMM to get referenced titles
        TitleFilter filter = new TitleFilter();
        // This selects all referenced titles in one search, using an id IN criterion built from
        // the requested ids.
        filter.setRootNode(getTitleIdsCriteria(refTitleIds));
        filter.setPageInfo(new PagingInfo(0, 10000));
        // A root asset with an original asset id is searched in SITE mode, and otherwise in MASTER
        // mode.
        if (rootAsset.getOriginalAssetID() != null) {
            filter.setCriteriaMode(CriteriaMode.SITE);
        } else {
            filter.setCriteriaMode(CriteriaMode.MASTER);
        }
        ITitleSearchService titleSearchService = getTitleSearchService();
        // The result columns follow getSearchColumns, so column 0 holds the provider id and column
        // 1 holds the asset id.
        TitleSearchResult results =
                (TitleSearchResult) titleSearchService.getSearchResults(filter, new ArrayList<>(0), getSearchColumns());
        List<TitleSearchResult.SearchRow> searchResults = results.getRows();

        // Build lookup table linking valid title ids to their adi identifiers
        Map<Long, List<String>> adiIdsByTitleId = new HashMap<Long, List<String>>();
        for (TitleSearchResult.SearchRow row : searchResults) {
            Long titleId = row.getId();

            // Get ADI Provider Identifier for the title
            String providerId = row.getFirstValueAsString(0);
            if (providerId == null || providerId.isEmpty()) {
                logger.error("No value found for " + PROVIDER_ID_XPATH + " in Title asset for referened title ID " + titleId);
                continue;
            }

            // Get ADI Asset Identifier for the title
            String assetId = row.getFirstValueAsString(1);
            if (assetId == null || assetId.isEmpty()) {
                logger.error("No value found for " + ASSET_ID_XPATH + " in Title asset for referened title ID " + titleId);
                continue;
            }

            // Save adi identifiers in lookup table entry
            List<String> vals = new ArrayList<String>();
            vals.add(providerId);
            vals.add(assetId);
            adiIdsByTitleId.put(titleId, vals);
        }

        // Add adi identifier fields to the rootAsset in the same order they're listed in refTitleIds
        int pos = 1;
        List<Long> injected = new ArrayList<Long>();
        // Iterating refTitleIds, not the search rows, keeps the caller's order. An id listed twice
        // is injected twice. pos advances only for injected titles, so TitleGroup indices stay
        // contiguous: if the second of three ids is dropped, the remaining titles use 1 and 2.
        for (Long id : refTitleIds) {
            List<String> adiIds = adiIdsByTitleId.get(id);
            if (adiIds != null) {
                injected.add(id);
                Field tmpProvIdFld = new Field(REFTITLE_PROVIDER_ID_XPATH, adiIds.get(0));
                Field tmpAssetIdFld = new Field(REFTITLE_ASSET_ID_XPATH, adiIds.get(1));
                tmpProvIdFld.setIndices(getIndices(true, pos));
                tmpAssetIdFld.setIndices(getIndices(false, pos));
                rootAsset.addField(tmpProvIdFld);
                rootAsset.addField(tmpAssetIdFld);
                pos++;
            }
        }
        return injected;
    }

    private void removeRefTitleIdFields(Asset rootAsset) {
        // Removal goes through the iterator of the list that getFields returns, matching the two
        // temporary XPaths exactly.
        List<Field> flds = rootAsset.getFields();
        Iterator<Field> iter = flds.iterator();
        while (iter.hasNext()) {
            Field fld = iter.next();
            if (fld.getTtvXPath().equals(REFTITLE_PROVIDER_ID_XPATH)
                    || fld.getTtvXPath().equals(REFTITLE_ASSET_ID_XPATH)) {
                iter.remove();
            }
        }
    }

    // Indices of the temporary referenced title identifier fields; pos selects the title
    private List<Integer> getIndices(boolean isProvider, int pos) {
        // The list holds one index per segment of the XPath, with pos at the TitleGroup level. For
        // pos 2, the provider path gets [1,2,1,1,1] and the shorter asset id path gets [1,2,1,1].
        List<Integer> indices = new ArrayList<Integer>();
        indices.add(1);
        indices.add(pos);
        indices.add(1);
        indices.add(1);
        if (isProvider) {
            indices.add(1);
        }
        return indices;
    }

    private ITitleSearchService getTitleSearchService() {
        try {
            return (ITitleSearchService) InjectionUtil.injectInstance(TITLE_SEARCH_SERVICE, ITitleSearchService.class);
        } catch (RuntimeException e) {
            String msg = "Failed to lookup the Title Search service" + "(" + TITLE_SEARCH_SERVICE + ").";
            throw new RuntimeException(msg);
        }
    }

    /**
     * Builds a single-predicate criterion, PMM title id IN the ids' decimal strings, typed as
     * integer.
     */
    private ExpValue getTitleIdsCriteria(List<Long> titleIds) {
        // Generate criteria List
        List<String> titleIdsStr = new ArrayList<String>();
        for (Long id : titleIds) {
            titleIdsStr.add(String.valueOf(id));
        }

        // Criteria: title id in (value1,value2,...)
        PredicateRightValue condition =
                new PredicateRightValue("id", "", FieldType.PMM_TITLE, titleIdsStr, LogicalOperator.IN, "integer", false);

        // format it into a ExpValue criteria that the title search service understands
        return new ExpValue(condition);
    }

    /**
     * The column order is relied upon by injectRefTitleIdFields, which reads the values by
     * position: provider id first, then asset id.
     */
    private List<SearchColumn> getSearchColumns() {
        List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
        searchColumns.add(new SearchColumn("Package/Title", PROVIDER_ID_XPATH, FieldType.ASSET, "string", false));
        searchColumns.add(new SearchColumn("Package/Title", ASSET_ID_XPATH, FieldType.ASSET, "string", false));
        return searchColumns;
    }

    /**
     * Groups the title's categories by text, collecting the distinct non-empty markets for each
     * text. Only the first returned tree is read, and only the children of the first child of its
     * root. A missing Text or Market counts as an empty string.
     */
    private Map<String, Set<String>> generateCategoryMap(Asset rootAsset) {
        Map<String, Set<String>> mapCat = new HashMap<String, Set<String>>();

        List<FieldTree> catFTList = rootAsset.getFieldTreeForXpath(AssetType.TITLE.name(), CATEGORY_XPATH);
        if (catFTList != null && !catFTList.isEmpty()) {

            List<FieldTreeNode> catFTNList = catFTList.get(0).getRootElement().getChildren().get(0).getChildren();
            for (FieldTreeNode ftn : catFTNList) {

                String tmpCatText = "";
                String tmpCatMarket = "";

                if (ftn.getNode(CATEGORY_TEXT, INDICATOR) != null) {
                    tmpCatText = ftn.getNode(CATEGORY_TEXT, INDICATOR).getField().getValue();
                }
                if (ftn.getNode(CATEGORY_MARKET, INDICATOR) != null) {
                    tmpCatMarket = ftn.getNode(CATEGORY_MARKET, INDICATOR).getField().getValue();
                }

                // For example, categories (News, US), (News, UK), (News, US) and (Sports, no
                // market) give News mapped to {US, UK} and Sports mapped to an empty set.
                // Duplicate markets collapse because they are kept in a set.
                if (!mapCat.containsKey(tmpCatText)) {
                    Set<String> tmpCatMarketSet = new HashSet<String>();
                    if (!tmpCatMarket.isEmpty()) {
                        tmpCatMarketSet.add(tmpCatMarket);
                    }
                    mapCat.put(tmpCatText, tmpCatMarketSet);
                } else {
                    Set<String> tmpCatMarketSet = mapCat.get(tmpCatText);
                    if (!tmpCatMarket.isEmpty()) {
                        tmpCatMarketSet.add(tmpCatMarket);
                    }
                    mapCat.put(tmpCatText, tmpCatMarketSet);
                }
            }
        }
        return mapCat;
    }

    /**
     * Writes each grouped category back as temporary fields: one Text field per non-empty text and
     * one Market field per market, all sharing the category's index.
     */
    private void injectCategoryTmpFields(Asset rootAsset, Map<String, Set<String>> catMap) {

        int pos1 = 1;
        // HashMap iteration order is not defined, so the category that receives each pos1 can
        // differ from the source order.
        for (String tmpCatText : catMap.keySet()) {

            if (tmpCatText != null && !tmpCatText.isEmpty()) {
                Field tmpCatTextFld = new Field(CATEGORY_TMP_TEXT_XPATH, tmpCatText);
                tmpCatTextFld.setIndices(getIndices(pos1, INDICATOR));
                rootAsset.addField(tmpCatTextFld);
            }

            // pos2 numbers the markets within one category in the set's iteration order. A
            // category with an empty text still gets its markets injected under its pos1.
            int pos2 = 1;
            Iterator<String> iter = catMap.get(tmpCatText).iterator();
            while (iter.hasNext()) {
                String tmpCatMarket = iter.next();
                if (tmpCatMarket != null && !tmpCatMarket.isEmpty()) {
                    Field tmpCatMarketFld = new Field(CATEGORY_TMP_MARKET_XPATH, tmpCatMarket);
                    tmpCatMarketFld.setIndices(getIndices(pos1, pos2));
                    rootAsset.addField(tmpCatMarketFld);
                }
                pos2++;
            }
            pos1++;
        }
    }

    /**
     * For example, pos1 3 and pos2 2 give [1,1,3,2]. Text fields are passed INDICATOR as pos2, so
     * they get [1,1,pos1,1].
     */
    private List<Integer> getIndices(int pos1, int pos2) {
        List<Integer> indices = new ArrayList<Integer>();
        indices.add(INDICATOR);
        indices.add(INDICATOR);
        indices.add(pos1);
        indices.add(pos2);
        return indices;
    }

    /**
     * Deletes both temporary category XPaths through the iterator of the list that getFields
     * returns.
     */
    private void removeCategoryTmpFields(Asset rootAsset) {
        List<Field> flds = rootAsset.getFields();
        Iterator<Field> iter = flds.iterator();
        while (iter.hasNext()) {
            Field fld = iter.next();
            if (fld.getTtvXPath().equals(CATEGORY_TMP_TEXT_XPATH)
                    || fld.getTtvXPath().equals(CATEGORY_TMP_MARKET_XPATH)) {
                iter.remove();
            }
        }
    }

    /**
     * Title Direct Helpers
     */
    private ITitleManager getTitleManager() {
        try {
            return (ITitleManager) InjectionUtil.injectInstance(TITLE_MANAGER_SERVICE, ITitleManager.class);
        } catch (RuntimeException e) {
            String msg = "Failed to lookup the Title Manager service" + "(" + TITLE_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
    }

    /**
     * Signal Group Helpers
     */
    private void prepAssetforSignalGroup(Asset rootAsset) {

        // Only the first MOVIE asset is examined, and without one nothing is injected.
        List<Asset> movieAssets = rootAsset.getAllAssetsOfType(Group.GroupType.MOVIE.name());
        if (movieAssets.isEmpty()) {
            return;
        }

        // Add temporary fields for each TimeCode
        Asset movieAsset = movieAssets.get(0);
        List<Field> flds = movieAsset.getFields();
        List<Field> tmpFlds = new ArrayList<Field>();
        // New fields are gathered in tmpFlds and added after the loop, so the field list being
        // iterated is not changed during iteration.
        for (Field fld : flds) {
            logger.debug("Checking for TimeCode fields in Movie asset "
                    + " id = " + movieAsset.getId());

            // A timecode field is skipped only when it is flagged unparsable and the value check
            // also confirms it is invalid. If that check cannot run, the field is kept.
            if (fld.getTtvXPath().equals(TIMECODE1_XPATH)
                    || fld.getTtvXPath().equals(TIMECODE2_XPATH)
                    || fld.getTtvXPath().equals(TIMECODE3_XPATH)
                    || fld.getTtvXPath().equals(TIMECODE4_XPATH)) {

                // check if TimeCode value is valid
                if (!fld.getParsable() && confirmUnparsableDueToInvalidValue(fld.getValue())) {
                    logger.info("Skipping invalid TimeCode field"
                            + " xpath=" + fld.getTtvXPath()
                            + " value=" + fld.getValue());
                    continue;
                }

                // Temporary injection to store value for TimeCode
                Field tmpTimeCodeValueFld = new Field(fld.getTtvXPath() + TIMECODE_VALUE, fld.getValue());
                // The value child adds one index for its extra /Value segment. For example,
                // indices [1,1,1,2] become [1,1,1,2,1].
                List<Integer> valueIndices = new ArrayList<Integer>(fld.getIndices());
                valueIndices.add(1);
                tmpTimeCodeValueFld.setIndices(valueIndices);
                tmpFlds.add(tmpTimeCodeValueFld);

                // Generate ID
                String id = UUID.randomUUID().toString();

                // Temporary injection to store generated id for TimeCode
                Field tmpTimeCodeIDFld = new Field(fld.getTtvXPath() + TIMECODE_ID, id);
                // Every kept timecode gets a fresh random UUID on each conversion. Its
                // /Identifier/Id path adds two segments and so two extra 1 indices.
                List<Integer> idIndices = new ArrayList<Integer>(fld.getIndices());
                idIndices.add(1);
                idIndices.add(1);
                tmpTimeCodeIDFld.setIndices(idIndices);
                tmpFlds.add(tmpTimeCodeIDFld);
            }
        }
        for (Field tmpFld : tmpFlds) {
            logger.debug("Adding temporary field with xpath " + tmpFld.getTtvXPath()
                    + " Value=" + tmpFld.getValue()
                    + " indices=" + tmpFld.getIndices().toString());
            movieAsset.addField(tmpFld);
        }
    }

    /**
     * Returns true only when TimeCodeUtil can be loaded and its isTimeCode reports the value as
     * not a timecode. In every other case it returns false, so callers keep the field.
     */
    public static boolean confirmUnparsableDueToInvalidValue(String tcValue) {

        String className = "com.tandbergtv.metadatamanager.util.TimeCodeUtil";
        boolean confirm = false;

        Class cls = null;
        try {
            // The helper class is loaded by name at run time; when it cannot be found, the answer
            // is false.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // TimeCodeUtil is not available
            return confirm;
        }

        try {
            // invoke ignores the receiver argument when the method is static.
            Method method = cls.getMethod("getInstance");
            Object timeCodeUtil = method.invoke(cls);
            method = cls.getDeclaredMethod("isTimeCode", String.class);
            // A null tcValue makes new String throw, which is caught below, so the result is
            // false.
            Boolean isTimeCode = (Boolean) method.invoke(timeCodeUtil, new String(tcValue));
            confirm = !isTimeCode;
        } catch (Exception e) {
            logger.debug("Error executing method:"+e.getMessage());
        }

        return confirm;
    }

    /**
     * Removes the /Value and /Identifier/Id children that prepAssetforSignalGroup added to the
     * first MOVIE asset, leaving the original timecode fields untouched.
     */
    private void cleanupAssetFromSignalGroup(Asset rootAsset) {

        List<Asset> movieAssets = rootAsset.getAllAssetsOfType(Group.GroupType.MOVIE.name());
        if (movieAssets.isEmpty()) {
            return;
        }

        // Remove temporary fields for each TimeCode
        Asset movieAsset = movieAssets.get(0);
        List<Field> flds = movieAsset.getFields();
        Iterator<Field> iter = flds.iterator();
        while (iter.hasNext()) {
            Field fld = iter.next();
            // The Value and Id XPaths never coincide, so at most one of these two checks removes a
            // given field.
            if (fld.getTtvXPath().equals(TIMECODE1_XPATH + TIMECODE_VALUE)
                    || fld.getTtvXPath().equals(TIMECODE2_XPATH + TIMECODE_VALUE)
                    || fld.getTtvXPath().equals(TIMECODE3_XPATH + TIMECODE_VALUE)
                    || fld.getTtvXPath().equals(TIMECODE4_XPATH + TIMECODE_VALUE)) {
                logger.debug("Removing temporary field with xpath " + fld.getTtvXPath());
                iter.remove();
            }
            if (fld.getTtvXPath().equals(TIMECODE1_XPATH + TIMECODE_ID)
                    || fld.getTtvXPath().equals(TIMECODE2_XPATH + TIMECODE_ID)
                    || fld.getTtvXPath().equals(TIMECODE3_XPATH + TIMECODE_ID)
                    || fld.getTtvXPath().equals(TIMECODE4_XPATH + TIMECODE_ID)) {
                logger.debug("Removing temporary field with xpath " + fld.getTtvXPath());
                iter.remove();
            }
        }
    }
}
