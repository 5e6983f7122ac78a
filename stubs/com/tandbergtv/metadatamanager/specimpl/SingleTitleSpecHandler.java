/*
 * Stand-in for the host platform's spec API (not part of this program): the base of a spec handler
 * that exports one title's asset tree as a spec document and identifies assets.
 */
package com.tandbergtv.metadatamanager.specimpl;

import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.spec.IIdentifier;

import java.net.URL;

import org.w3c.dom.Document;

public abstract class SingleTitleSpecHandler {

    protected String alias;
    protected String rootElementName;
    protected ITitleSearchService searchService;
    protected URL mappingResourceUrl;

    public abstract IIdentifier extractId(Asset asset);

    public abstract IdentifierBase getIdentifier();

    public String getAlias() {
        return alias;
    }

    public ITitleSearchService getSearchService() {
        return searchService;
    }

    public void setSearchService(ITitleSearchService searchService) {
        this.searchService = searchService;
    }

    public URL getMappingResourceUrl() {
        return mappingResourceUrl;
    }

    public void setMappingResourceUrl(URL mappingResourceUrl) {
        this.mappingResourceUrl = mappingResourceUrl;
    }

    public String getSpecDisplayName() {
        return alias;
    }

    /** The alias when the document's root element is this spec's, else null. */
    public String getSpecAlias(Document doc) {
        return doc.getDocumentElement().getNodeName().equals(rootElementName) ? alias : null;
    }

    protected boolean isAssetTypePartOfSpec(String assetType) {
        throw new UnsupportedOperationException("TODO");
    }

    protected boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
        throw new UnsupportedOperationException("TODO");
    }

    public Document convertAssetToXMLDocument(Asset rootAsset) throws TranslationException {
        throw new UnsupportedOperationException("TODO");
    }
}
