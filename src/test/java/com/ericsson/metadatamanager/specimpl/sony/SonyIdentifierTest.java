/*
 * Checks SonyIdentifier under the shared rules with no second identifier, so equality is not
 * tested.
 */
package com.ericsson.metadatamanager.specimpl.sony;

import com.ericsson.metadatamanager.specimpl.IdentifierRules;

import org.junit.Test;

public class SonyIdentifierTest {

    @Test
    public void identifierRules() {
        IdentifierRules.check(new SonyIdentifier(), null, "/package/video/vendor_id", true, false);
    }
}
