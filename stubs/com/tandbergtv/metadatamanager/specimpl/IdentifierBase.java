/*
 * Stand-in for the host platform's spec API (not part of this program): the base of a spec's
 * identifier, with the search service and mapping resource it works with.
 */
package com.tandbergtv.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.metadatamanager.model.SearchCriteria;
import com.tandbergtv.metadatamanager.search.SearchFieldBuilder;
import com.tandbergtv.metadatamanager.spec.IIdentifier;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

public abstract class IdentifierBase implements IIdentifier, Serializable {

    private static final long serialVersionUID = 1L;

    private transient ITitleSearchService searchService;
    private URL mappingResourceUrl;

    /** Spec xpath (or identifier name) to identifier value. */
    public abstract Map<String, String> getSpecIdentifiers();

    /** Spec xpath (or identifier name) to the TTV xpath it is mapped to. */
    public abstract Map<String, String> getTTVPaths();

    public abstract void setSpecIdentifiers(Map<String, String> identifiers);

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

    /**
     * The search fields that find an asset already holding this identifier: each identifier value
     * at the TTV xpath it is mapped to.
     */
    public ExpList getSearchFields() {
        SearchCriteria criteria = new SearchCriteria();
        Map<String, String> ttvPaths = getTTVPaths();
        for (Map.Entry<String, String> e : getSpecIdentifiers().entrySet()) {
            criteria.put(ttvPaths.get(e.getKey()), e.getValue());
        }
        return buildSearchFields(criteria);
    }

    protected ExpList buildSearchFields(SearchCriteria criteriaMap) {
        return new SearchFieldBuilder().getAssetSearchFields(criteriaMap, null);
    }
}
