/*
 * Stand-in for the host platform's metadata model (not part of this program): an item asset
 * (title, poster, logical clip and the other item types).
 */
package com.tandbergtv.metadatamanager.model;

public class Item extends Asset {

    public enum ItemType {
        TITLE, FILE, POSTER, BOXCOVER, TRICK, ENCRYPTED, BARKER, MOVIESEGMENTGROUP,
        PREVIEWSEGMENTGROUP, DISPLAY, GAME, LOGICALCLIP
    }

    private String type;

    public Item() {
    }

    public Item(Long id) {
        super(id);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType(ItemType type) {
        this.type = type.name();
    }

    @Override
    public String getAssetType() {
        return type;
    }
}
