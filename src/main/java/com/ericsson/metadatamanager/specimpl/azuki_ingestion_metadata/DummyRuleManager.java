/*
 * Rule manager that only sets the inherited spec name to "Dummy".
 */
package com.ericsson.metadatamanager.specimpl.azuki_ingestion_metadata;

import com.tandbergtv.metadatamanager.specimpl.RuleManagerBase;

public class DummyRuleManager extends RuleManagerBase {

    public DummyRuleManager() {
        spec = "Dummy";
    }

}
