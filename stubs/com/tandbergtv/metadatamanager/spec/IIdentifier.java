/*
 * Stand-in for the host platform's spec API (not part of this program): the identifier of an
 * asset within a spec.
 */
package com.tandbergtv.metadatamanager.spec;

public interface IIdentifier {

    boolean isValidIdentifier();
}
