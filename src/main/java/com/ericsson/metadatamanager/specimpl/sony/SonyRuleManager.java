/*
 * A rule manager whose only change is setting the inherited spec field when constructed.
 */
package com.ericsson.metadatamanager.specimpl.sony;

import com.tandbergtv.metadatamanager.specimpl.RuleManagerBase;

public class SonyRuleManager extends RuleManagerBase {

    public SonyRuleManager() {
        spec = "Sony";
    }
    
}
