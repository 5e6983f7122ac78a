/*
 * Stand-in for the host content platform's search criteria (not part of this program): how a
 * condition compares its field with its values.
 */
package com.ericsson.cms.criteria;

public enum LogicalOperator {
    EQ, IN
}
