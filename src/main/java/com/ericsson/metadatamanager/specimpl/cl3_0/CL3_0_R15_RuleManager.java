package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.tandbergtv.metadatamanager.specimpl.RuleManagerBase;

/**
 * 
 * Rule manager for CableLabs Spec 3.0 content
 *
 */
public class CL3_0_R15_RuleManager extends RuleManagerBase {
    
    /**
     * Constructor
     */
    public CL3_0_R15_RuleManager() {
        super();
        // The spec name is set after super() so that this value takes effect for the instance.
        this.spec = "CL3_0_R15";
    }
    
}
