/*
 * Stand-in for the host platform's search schema (not part of this program).
 */
package com.tandbergtv.metadatamanager.search;

public class XpathNodeCardinality {
    // TODO
}
