/*
 * Sets the inherited spec field to "OpenStream VOD" when constructed and inherits everything else.
 */
package com.ericsson.metadatamanager.specimpl.osvod;

import com.tandbergtv.metadatamanager.specimpl.RuleManagerBase;

public class OpenStreamVODRuleManager extends RuleManagerBase {

	public OpenStreamVODRuleManager() {
		super();
		spec = "OpenStream VOD";
	}

}
