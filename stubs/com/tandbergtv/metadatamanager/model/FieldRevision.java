/*
 * Stand-in for the host platform's metadata model (not part of this program): a field as it was
 * at a revision, live from its add revision until its delete revision (0: never deleted).
 */
package com.tandbergtv.metadatamanager.model;

public class FieldRevision extends Field {

    private Long id;
    private int revisionNumber;
    private int addRevision;
    private int deleteRevision;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(int revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public int getAddRevision() {
        return addRevision;
    }

    public void setAddRevision(int addRevision) {
        this.addRevision = addRevision;
    }

    public int getDeleteRevision() {
        return deleteRevision;
    }

    public void setDeleteRevision(int deleteRevision) {
        this.deleteRevision = deleteRevision;
    }
}
