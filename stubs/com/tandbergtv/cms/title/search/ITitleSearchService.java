/*
 * Stand-in for the host content platform's title search (not part of this program): the service
 * that finds the titles a filter matches and returns the requested columns of each.
 */
package com.tandbergtv.cms.title.search;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.search.TitleSearchResult;
import com.tandbergtv.cms.titlefilter.TitleFilter;

import java.util.List;

public interface ITitleSearchService {

    TitleSearchResult getSearchResults(TitleFilter filter, List<SearchColumn> sortColumns, List<SearchColumn> columns);
}
