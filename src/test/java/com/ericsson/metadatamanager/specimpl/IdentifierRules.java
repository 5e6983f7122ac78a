/*
 * Asserts the behaviour shared by identifiers that hold one value under one key: how the key maps
 * to a TTV xpath, when the identifier is valid, and, if hasEquals is set, that equals and hashCode
 * follow the stored value. b may be null when hasEquals is false.
 */
package com.ericsson.metadatamanager.specimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;

import java.util.Collections;

/** The rules shared by the identifiers holding one value under one key. */
public final class IdentifierRules {

    private IdentifierRules() {
    }

    /** a and b new; mapped: the key's TTV xpath comes from the mapping (none here). */
    public static void check(IdentifierBase a, IdentifierBase b, String key, boolean mapped, boolean hasEquals) {
        // A failed assertion is an Error, not a RuntimeException, so only a throwing getTTVPaths
        // lands in the catch; returning the key itself is accepted only when mapped is false.
        try {
            assertEquals(key, a.getTTVPaths().get(key));
            assertFalse(mapped);
        } catch (RuntimeException e) {
            assertEquals("Identifying field: " + key + " cannot be mapped to TTV xpath.", e.getMessage());
        }
        assertFalse(a.isValidIdentifier());
        a.setSpecIdentifiers(Collections.singletonMap(key, ""));
        assertFalse(a.isValidIdentifier());
        a.setSpecIdentifiers(Collections.singletonMap(key, " v"));
        // An empty map leaves the earlier " v" in place, and a value with a leading space counts
        // as valid.
        a.setSpecIdentifiers(Collections.<String, String>emptyMap());
        assertTrue(a.isValidIdentifier());
        assertEquals(" v", a.getSpecIdentifiers().get(key));
        if (hasEquals) {
            assertNotEquals(a, b);
            b.setSpecIdentifiers(a.getSpecIdentifiers());
            assertEquals(a, b);
            assertEquals(a.hashCode(), b.hashCode());
        }
        // A null value makes the identifier invalid again, yet two identifiers that both hold null
        // are still equal.
        a.setSpecIdentifiers(Collections.<String, String>singletonMap(key, null));
        assertFalse(a.isValidIdentifier());
        if (hasEquals) {
            assertNotEquals(a, b);
            b.setSpecIdentifiers(a.getSpecIdentifiers());
            assertEquals(a, b);
            assertEquals(91, b.hashCode());
        }
    }
}
