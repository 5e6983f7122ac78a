/*
 * Stand-in for the host platform's search (not part of this program): the search fields that find
 * assets holding given values at given TTV xpaths.
 */
package com.tandbergtv.metadatamanager.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.tandbergtv.metadatamanager.model.SearchCriteria;

import java.util.Collections;
import java.util.Map;

public class SearchFieldBuilder {

    /** One equality condition per criterion, on assets of the type (any type when null). */
    public ExpList getAssetSearchFields(SearchCriteria criteria, String assetType) {
        ExpList list = new ExpList();
        for (Map.Entry<String, String> e : criteria.entrySet()) {
            list.add(new ExpValue(new PredicateRightValue(e.getKey(), assetType == null ? "" : assetType,
                    FieldType.ASSET, Collections.singletonList(e.getValue()), LogicalOperator.EQ, "string", false)));
        }
        return list;
    }
}
