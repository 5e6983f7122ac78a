/*
 * Stand-in for the host content platform's search criteria (not part of this program): expressions
 * that must all hold.
 */
package com.ericsson.cms.criteria;

import java.util.ArrayList;

public class ExpList extends ArrayList<ExpValue> {

    private static final long serialVersionUID = 1L;
}
