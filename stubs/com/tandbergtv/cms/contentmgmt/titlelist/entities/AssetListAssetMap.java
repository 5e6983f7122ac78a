/*
 * Stand-in for the host content platform's title lists (not part of this program): one entry of an
 * asset list, naming a title, one of its assets, and the entry's metadata.
 */
package com.tandbergtv.cms.contentmgmt.titlelist.entities;

import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;

public class AssetListAssetMap {

    private final long id;
    private final Title title;
    private final long assetId;
    private final List<AssetListElementMetadata> metadata = new ArrayList<AssetListElementMetadata>();

    public AssetListAssetMap(long id, Title title, long assetId) {
        this.id = id;
        this.title = title;
        this.assetId = assetId;
    }

    public long getId() {
        return id;
    }

    public Title getTitle() {
        return title;
    }

    public long getAssetId() {
        return assetId;
    }

    public void addAssetListElementMetadata(AssetListElementMetadata m) {
        metadata.add(m);
    }

    /** The entry's metadata of this name, or null. */
    public AssetListElementMetadata getAssetListElementMetadata(String name) {
        for (AssetListElementMetadata m : metadata) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }
}
