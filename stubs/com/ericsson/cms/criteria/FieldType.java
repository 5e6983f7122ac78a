/*
 * Stand-in for the host content platform's search criteria (not part of this program): what a
 * condition or column is read from, the title record or an asset's metadata.
 */
package com.ericsson.cms.criteria;

public enum FieldType {
    PMM_TITLE, ASSET
}
