/*
 * Stand-in for the host content platform's search criteria (not part of this program): which page
 * of results a search returns.
 */
package com.ericsson.cms.criteria.info;

public class PagingInfo {

    private final int start;
    private final int size;

    public PagingInfo(int start, int size) {
        this.start = start;
        this.size = size;
    }

    public int getStart() {
        return start;
    }

    public int getSize() {
        return size;
    }
}
