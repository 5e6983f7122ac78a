/*
 * Stand-in for the host platform's metadata model (not part of this program): the platform's own
 * identifier of an asset, its asset id.
 */
package com.tandbergtv.metadatamanager.model;

import com.tandbergtv.metadatamanager.spec.IIdentifier;

public class TTVId implements IIdentifier {

    private final Long id;

    public TTVId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public boolean isValidIdentifier() {
        return id != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TTVId && String.valueOf(id).equals(String.valueOf(((TTVId) o).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
