/*
 * Binds the ECMF spec to the single-title handler base. An instance initializer sets the alias and
 * root element name, and the overrides accept every asset type and path. A document counts as ECMF
 * only when its root element is named ECMFSpec. Asset ids come straight from the asset's TTV id.
 * getIdentifier builds a fresh ECMF_Identifier with the inherited search service and mapping
 * resource URL.
 */
package com.ericsson.metadatamanager.specimpl.ecmf;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.spec.IIdentifier;
import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.specimpl.SingleTitleNewSpecHandler;

import org.w3c.dom.Document;

public class ECMFSpecHandler extends SingleTitleNewSpecHandler {
    private static final String ROOTELEMENT_NAME = "ECMFSpec";

    {
        alias = "ECMF";
        rootElementName = ROOTELEMENT_NAME;

    }

    public ECMFSpecHandler() {

    }

    @Override
    public IIdentifier extractId(Asset asset) {
        return asset.getTTVId();
    }

    @Override
    public IdentifierBase getIdentifier() {
        ECMF_Identifier ecmfId = new ECMF_Identifier();
        ecmfId.setSearchService(searchService);
        ecmfId.setMappingResourceUrl(mappingResourceUrl);
        return ecmfId;

    }

    @Override
    protected boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
        // every path is treated as part of this spec
        return true;
    }

    @Override
    protected boolean isAssetTypePartOfSpec(String assetType) {
        // every asset type is treated as part of this spec
        return true;
    }

    @Override
    public String getSpecDisplayName() {
        return "ECMF";
    }

    @Override
    public String getSpecAlias(Document doc) {
        String rootNodeName = doc.getDocumentElement().getNodeName();
        // Any other root name, such as Foo, yields null, so callers can try other specs.
        return rootNodeName.equals(ROOTELEMENT_NAME) ? getAlias() : null;
    }

}
