/*
 * Stand-in for the host platform's metadata model (not part of this program): a group asset
 * (package, movie, preview, series), which may reference other titles by id.
 */
package com.tandbergtv.metadatamanager.model;

import java.util.List;

public class Group extends Asset {

    public enum GroupType {
        PACKAGE, MOVIE, PREVIEW, SERIES
    }

    private String type;
    private List<Long> referencedTitleIds;

    public Group() {
    }

    public Group(Long id) {
        super(id);
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getAssetType() {
        return type;
    }

    public List<Long> getReferencedTitleIds() {
        return referencedTitleIds;
    }

    public void setReferencedTitleIds(List<Long> referencedTitleIds) {
        this.referencedTitleIds = referencedTitleIds;
    }
}
