/*
 * Stand-in for the host platform's ECMF binder (not part of this program): the asset types, each
 * named (toString) as its element in an ECMF document.
 */
package com.tandbergtv.metadatamanager.util.binder;

public enum AssetType {
    PACKAGE("Package"), TITLE("Title"), MOVIE("Movie"), PREVIEW("Preview"), FILE("File"),
    LOGICALCLIP("LogicalClip"), POSTER("Poster"), BOXCOVER("BoxCover"), TRICK("Trick"),
    ENCRYPTED("Encrypted"), BARKER("Barker"), MOVIESEGMENTGROUP("MovieSegmentGroup"),
    PREVIEWSEGMENTGROUP("PreviewSegmentGroup"), DISPLAY("Display"), GAME("Game"), SERIES("Series");

    private final String elementName;

    AssetType(String elementName) {
        this.elementName = elementName;
    }

    @Override
    public String toString() {
        return elementName;
    }
}
