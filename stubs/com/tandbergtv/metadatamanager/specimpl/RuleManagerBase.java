/*
 * Stand-in for the host platform's spec API (not part of this program): the base of a spec's rule
 * manager, registered under its spec name.
 */
package com.tandbergtv.metadatamanager.specimpl;

public abstract class RuleManagerBase {

    protected String spec;
}
