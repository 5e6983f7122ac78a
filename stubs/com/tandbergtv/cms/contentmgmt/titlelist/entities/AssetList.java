/*
 * Stand-in for the host content platform's title lists (not part of this program): an asset list
 * (playlist), its entries in order.
 */
package com.tandbergtv.cms.contentmgmt.titlelist.entities;

import java.util.ArrayList;
import java.util.List;

public class AssetList {

    private final long id;
    private final List<AssetListAssetMap> assetsMap = new ArrayList<AssetListAssetMap>();

    public AssetList(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public List<AssetListAssetMap> getAssetsMap() {
        return assetsMap;
    }
}
