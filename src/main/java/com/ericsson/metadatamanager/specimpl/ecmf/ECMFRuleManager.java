/*
 * Sets the inherited spec field to ECMF in an instance initializer.
 */
package com.ericsson.metadatamanager.specimpl.ecmf;

import com.tandbergtv.metadatamanager.specimpl.RuleManagerBase;

/**
 * @see RuleManagerBase
 *
 */
public class ECMFRuleManager extends RuleManagerBase {
	{
		spec = "ECMF";
	}
}
