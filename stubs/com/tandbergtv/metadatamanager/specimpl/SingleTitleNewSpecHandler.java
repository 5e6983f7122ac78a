/*
 * Stand-in for the host platform's spec API (not part of this program): the base of the spec
 * handlers written for the newer host, the same contract as SingleTitleSpecHandler.
 */
package com.tandbergtv.metadatamanager.specimpl;

public abstract class SingleTitleNewSpecHandler extends SingleTitleSpecHandler {
}
