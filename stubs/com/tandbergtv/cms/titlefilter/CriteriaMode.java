/*
 * Stand-in for the host content platform's title filter (not part of this program): which titles a
 * filter searches, the master's or a site's.
 */
package com.tandbergtv.cms.titlefilter;

public enum CriteriaMode {
    MASTER, SITE
}
