/*
 * Stand-in for the host content platform's title filter (not part of this program): the criterion
 * a title search evaluates, the page it returns and its mode.
 */
package com.tandbergtv.cms.titlefilter;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.info.PagingInfo;

public class TitleFilter {

    private ExpValue rootNode;
    private PagingInfo pageInfo;
    private CriteriaMode criteriaMode;

    public ExpValue getRootNode() {
        return rootNode;
    }

    public void setRootNode(ExpValue rootNode) {
        this.rootNode = rootNode;
    }

    public PagingInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PagingInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setCriteriaMode(CriteriaMode criteriaMode) {
        this.criteriaMode = criteriaMode;
    }
}
