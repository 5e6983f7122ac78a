/*
 * Stand-in for the host platform's metadata model (not part of this program): the link from an
 * asset to one of its child assets.
 */
package com.tandbergtv.metadatamanager.model;

public class Relation {

    private final Asset targetAsset;

    public Relation(Asset targetAsset) {
        this.targetAsset = targetAsset;
    }

    public Asset getTargetAsset() {
        return targetAsset;
    }
}
