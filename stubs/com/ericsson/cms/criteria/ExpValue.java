/*
 * Stand-in for the host content platform's search criteria (not part of this program): an
 * expression made of one condition.
 */
package com.ericsson.cms.criteria;

public class ExpValue {

    private final PredicateRightValue condition;

    public ExpValue(PredicateRightValue condition) {
        this.condition = condition;
    }

    public PredicateRightValue getCondition() {
        return condition;
    }

    @Override
    public String toString() {
        return condition.toString();
    }
}
