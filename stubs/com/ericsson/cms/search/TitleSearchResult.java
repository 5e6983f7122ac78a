/*
 * Stand-in for the host content platform's title search (not part of this program): the rows a
 * title search found, each a title id and the values of the requested columns.
 */
package com.ericsson.cms.search;

import java.util.ArrayList;
import java.util.List;

public class TitleSearchResult {

    private final List<SearchRow> rows = new ArrayList<SearchRow>();

    public List<SearchRow> getRows() {
        return rows;
    }

    public static class SearchRow {

        private final Long id;
        private final List<List<String>> columns;

        /** @param columns per requested column, in order, the values found */
        public SearchRow(Long id, List<List<String>> columns) {
            this.id = id;
            this.columns = columns;
        }

        public Long getId() {
            return id;
        }

        /** The first value of the column, or null when it has none. */
        public String getFirstValueAsString(int column) {
            List<String> values = columns.get(column);
            return values.isEmpty() ? null : values.get(0);
        }
    }
}
