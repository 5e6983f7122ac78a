/*
 * Stand-in for the host platform's metadata model (not part of this program): a file asset.
 */
package com.tandbergtv.metadatamanager.model;

public class File extends Asset {

    @Override
    public String getAssetType() {
        return Item.ItemType.FILE.name();
    }
}
