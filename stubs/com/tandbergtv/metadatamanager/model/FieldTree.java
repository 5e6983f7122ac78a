/*
 * Stand-in for the host platform's metadata model (not part of this program): fields arranged as
 * the element tree their xpaths and indices describe, under a root node for the Fields element.
 */
package com.tandbergtv.metadatamanager.model;

import java.util.List;

public class FieldTree {

    private final FieldTreeNode rootElement = new FieldTreeNode("Fields", 1);

    public FieldTree(List<Field> fields) {
        for (Field f : fields) {
            String[] steps = f.getTtvXPath().substring(1).split("/");
            FieldTreeNode node = rootElement;
            // steps[0] is the Fields root itself
            for (int i = 1; i < steps.length; i++) {
                Integer index = i < f.getIndices().size() ? f.getIndices().get(i) : Integer.valueOf(1);
                node = node.getOrAddChild(steps[i], index);
            }
            node.setField(f);
        }
    }

    public FieldTreeNode getRootElement() {
        return rootElement;
    }
}
