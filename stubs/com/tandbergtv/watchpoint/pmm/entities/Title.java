/*
 * Stand-in for the host content platform's titles (not part of this program): a title and the
 * assets of its asset tree.
 */
package com.tandbergtv.watchpoint.pmm.entities;

import com.tandbergtv.metadatamanager.model.Asset;

import java.util.List;

public class Title {

    private final long id;
    private final Asset rootAsset;

    public Title(long id, Asset rootAsset) {
        this.id = id;
        this.rootAsset = rootAsset;
    }

    public long getId() {
        return id;
    }

    /** The title's assets of this type name. */
    public List<Asset> getAssets(String assetType) {
        return rootAsset.getAllAssetsOfType(assetType);
    }

    /** The title's asset with this id, or null. */
    public Asset getAsset(long assetId) {
        for (Asset a : rootAsset.getAllAssets(false)) {
            if (a.getId() != null && a.getId() == assetId) {
                return a;
            }
        }
        return null;
    }
}
