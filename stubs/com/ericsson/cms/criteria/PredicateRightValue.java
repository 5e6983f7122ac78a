/*
 * Stand-in for the host content platform's search criteria (not part of this program): one
 * condition, a field (a title column or an asset xpath) compared with values.
 */
package com.ericsson.cms.criteria;

import java.util.List;

public class PredicateRightValue {

    private final String field;
    private final String assetPath;
    private final List<String> values;
    private final LogicalOperator operator;
    private final boolean negated;

    public PredicateRightValue(String field, String assetPath, FieldType fieldType, List<String> values,
            LogicalOperator operator, String dataType, boolean negated) {
        this.field = field;
        this.assetPath = assetPath;
        this.values = values;
        this.operator = operator;
        this.negated = negated;
    }

    public String getField() {
        return field;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public List<String> getValues() {
        return values;
    }

    public boolean isNegated() {
        return negated;
    }

    @Override
    public String toString() {
        return (negated ? "NOT " : "") + (assetPath.isEmpty() ? "" : assetPath + ":") + field + " "
                + operator + " " + values;
    }
}
