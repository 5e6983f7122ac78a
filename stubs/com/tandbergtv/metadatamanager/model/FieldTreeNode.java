/*
 * Stand-in for the host platform's metadata model (not part of this program): one element of a
 * field tree, its name and index among its like-named siblings, its children and, at a leaf, its
 * field.
 */
package com.tandbergtv.metadatamanager.model;

import java.util.ArrayList;
import java.util.List;

public class FieldTreeNode {

    private final String name;
    private final Integer index;
    private final List<FieldTreeNode> children = new ArrayList<FieldTreeNode>();
    private Field field;

    FieldTreeNode(String name, Integer index) {
        this.name = name;
        this.index = index;
    }

    public List<FieldTreeNode> getChildren() {
        return children;
    }

    /** The child with this name and index, or null. */
    public FieldTreeNode getNode(String childName, Integer childIndex) {
        for (FieldTreeNode c : children) {
            if (c.name.equals(childName) && c.index.equals(childIndex)) {
                return c;
            }
        }
        return null;
    }

    FieldTreeNode getOrAddChild(String childName, Integer childIndex) {
        FieldTreeNode c = getNode(childName, childIndex);
        if (c == null) {
            c = new FieldTreeNode(childName, childIndex);
            children.add(c);
        }
        return c;
    }

    public Field getField() {
        return field;
    }

    void setField(Field field) {
        this.field = field;
    }
}
