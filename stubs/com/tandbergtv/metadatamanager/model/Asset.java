/*
 * Stand-in for the host platform's metadata model (not part of this program): one asset of an
 * asset tree, with its fields, field revisions and relations to its child assets.
 */
package com.tandbergtv.metadatamanager.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Asset {

    private Long id;
    private final List<Field> fields = new ArrayList<Field>();
    private List<FieldRevision> fieldRevisions;
    private Map<String, FieldRevision> fieldRevisionsMap;
    private final List<Relation> relations = new ArrayList<Relation>();
    private int latestRevisionNumber;
    private Long originalAssetID;
    private Integer originalRevisionNumber;

    protected Asset() {
    }

    protected Asset(Long id) {
        this.id = id;
    }

    /** The asset type name, such as PACKAGE, TITLE or FILE. */
    public abstract String getAssetType();

    public String getType() {
        return getAssetType();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public TTVId getTTVId() {
        return new TTVId(id);
    }

    /** The live list of this asset's own fields. */
    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    /** This asset's own fields at the xpath, in their order. */
    public List<Field> getFields(String ttvXPath) {
        List<Field> result = new ArrayList<Field>();
        for (Field f : fields) {
            if (ttvXPath.equals(f.getTtvXPath())) {
                result.add(f);
            }
        }
        return result;
    }

    /** The first of this asset's own fields at the xpath, or null. */
    public Field getFirstField(String ttvXPath) {
        List<Field> found = getFields(ttvXPath);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<FieldRevision> getFieldRevisions() {
        return fieldRevisions;
    }

    public void setFieldRevisions(List<FieldRevision> fieldRevisions) {
        this.fieldRevisions = fieldRevisions;
    }

    public void setFieldRevisionsMap(Map<String, FieldRevision> fieldRevisionsMap) {
        this.fieldRevisionsMap = fieldRevisionsMap;
    }

    public void addChild(Asset child) {
        relations.add(new Relation(child));
    }

    public List<Relation> getRelations() {
        return relations;
    }

    /** This asset (unless excluded) and all its descendants, depth-first. */
    public List<Asset> getAllAssets(boolean excludeSelf) {
        List<Asset> result = new ArrayList<Asset>();
        if (!excludeSelf) {
            result.add(this);
        }
        for (Relation r : relations) {
            result.addAll(r.getTargetAsset().getAllAssets(false));
        }
        return result;
    }

    /** The assets of the tree rooted here whose type is the given type name. */
    public List<Asset> getAllAssetsOfType(String assetType) {
        List<Asset> result = new ArrayList<Asset>();
        for (Asset a : getAllAssets(false)) {
            if (a.getAssetType().equals(assetType)) {
                result.add(a);
            }
        }
        return result;
    }

    /** The fields at the xpath of the assets of the tree rooted here whose type is in the list. */
    public List<Field> getAllFieldsForXpath(List<String> assetTypes, String ttvXPath) {
        List<Field> result = new ArrayList<Field>();
        for (Asset a : getAllAssets(false)) {
            if (assetTypes.contains(a.getAssetType())) {
                result.addAll(a.getFields(ttvXPath));
            }
        }
        return result;
    }

    /**
     * One tree per asset of the given type that has fields at or below the xpath; each tree holds
     * those fields under a root node for the Fields element.
     */
    public List<FieldTree> getFieldTreeForXpath(String assetType, String ttvXPath) {
        List<FieldTree> result = new ArrayList<FieldTree>();
        for (Asset a : getAllAssetsOfType(assetType)) {
            List<Field> below = new ArrayList<Field>();
            for (Field f : a.getFields()) {
                String x = f.getTtvXPath();
                if (x.equals(ttvXPath) || x.startsWith(ttvXPath + "/")) {
                    below.add(f);
                }
            }
            if (!below.isEmpty()) {
                result.add(new FieldTree(below));
            }
        }
        return result;
    }

    public int getLatestRevisionNumber() {
        return latestRevisionNumber;
    }

    public void setLatestRevisionNumber(int latestRevisionNumber) {
        this.latestRevisionNumber = latestRevisionNumber;
    }

    public Long getOriginalAssetID() {
        return originalAssetID;
    }

    public void setOriginalAssetID(Long originalAssetID) {
        this.originalAssetID = originalAssetID;
    }

    public Integer getOriginalRevisionNumber() {
        return originalRevisionNumber;
    }

    public void setOriginalRevisionNumber(Integer originalRevisionNumber) {
        this.originalRevisionNumber = originalRevisionNumber;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(getAssetType() + " id=" + id + " revision=" + latestRevisionNumber);
        for (Field f : fields) {
            b.append("\n    ").append(f);
        }
        return b.toString();
    }
}
