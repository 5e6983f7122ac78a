/*
 * Stand-in for the host content platform's title lists (not part of this program): the service
 * that hands out asset lists by id.
 */
package com.tandbergtv.cms.contentmgmt.titlelist.service;

import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;

public interface IAssetListManager {

    /** The asset list with this id, or null. */
    AssetList get(long id);
}
