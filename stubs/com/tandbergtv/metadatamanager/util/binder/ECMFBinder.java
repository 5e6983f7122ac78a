/*
 * Stand-in for the host platform's ECMF binder (not part of this program): binds an ECMFSpec
 * document to its asset trees. Each element named after an asset type (AssetType.toString) directly
 * under ECMFSpec or under another asset element becomes an asset; its own Fields and
 * UnparsableFields become its fields.
 */
package com.tandbergtv.metadatamanager.util.binder;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.metadatamanager.util.DataTypeMappingReader;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ECMFBinder {

    private static final EnumSet<AssetType> GROUPS =
            EnumSet.of(AssetType.PACKAGE, AssetType.MOVIE, AssetType.PREVIEW, AssetType.SERIES);

    /** The root assets of an ECMFSpec document, with the document's revision and origin. */
    public List<Asset> bind(Document doc) {
        List<Asset> roots = new ArrayList<Asset>();
        Element spec = doc.getDocumentElement();
        for (Element e : children(spec)) {
            Asset root = bindAsset(e);
            if (root != null) {
                Long revision = toLong(spec.getAttribute("revision"));
                Long originalRevision = toLong(spec.getAttribute("originalDocumentRevision"));
                Long originalId = toLong(spec.getAttribute("originalDocumentId"));
                root.setLatestRevisionNumber(revision == null ? 0 : revision.intValue());
                root.setOriginalRevisionNumber(originalRevision == null ? null : originalRevision.intValue());
                if (originalId != null) {
                    root.setOriginalAssetID(originalId);
                }
                roots.add(root);
            }
        }
        return roots;
    }

    private Asset bindAsset(Element e) {
        AssetType type = null;
        for (AssetType t : AssetType.values()) {
            if (t.toString().equals(e.getNodeName())) {
                type = t;
            }
        }
        if (type == null) {
            return null;
        }
        Asset asset;
        if (type == AssetType.FILE) {
            asset = new File();
        } else if (GROUPS.contains(type)) {
            asset = new Group();
            ((Group) asset).setType(type.name());
        } else {
            asset = new Item();
            ((Item) asset).setType(type.name());
        }
        asset.setId(toLong(e.getAttribute("assetId")));
        asset.setOriginalAssetID(toLong(e.getAttribute("originalAssetId")));
        for (Element child : children(e)) {
            if (child.getNodeName().equals("Fields")) {
                bindFields(asset, child, "", new ArrayList<Integer>());
            } else if (child.getNodeName().equals("UnparsableFields")) {
                bindUnparsableFields(asset, child);
            } else {
                Asset childAsset = bindAsset(child);
                if (childAsset != null) {
                    asset.addChild(childAsset);
                }
            }
        }
        return asset;
    }

    /** A field per leaf element and per attribute below Fields (whose own attributes are no fields). */
    private void bindFields(Asset asset, Element e, String parentPath, List<Integer> parentIndices) {
        String path = parentPath + "/" + e.getNodeName();
        List<Integer> indices = new ArrayList<Integer>(parentIndices);
        indices.add(index(e));
        List<Element> children = children(e);
        if (path.equals("/Fields/CustomFields/CustomField")) {
            Element value = children.isEmpty() ? null : children.get(0);
            String name = value == null ? "string" : value.getNodeName();
            String dataType = name.equals("IntegerValue") ? "integer" : name.equals("FloatValue") ? "float"
                    : name.equals("DatetimeValue") ? "date" : name.equals("TimeValue") ? "time"
                    : name.equals("BooleanValue") ? "boolean" : "string";
            addField(asset, path + "[@name=" + e.getAttribute("name") + "]/@value", indices,
                    value == null ? "" : value.getTextContent(), dataType);
            return;
        }
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; !parentPath.isEmpty() && i < attributes.getLength(); i++) {
            Attr a = (Attr) attributes.item(i);
            addField(asset, path + "/@" + a.getName(), indices, a.getValue(), null);
        }
        if (!parentPath.isEmpty() && children.isEmpty()
                && (attributes.getLength() == 0 || e.getTextContent().trim().length() > 0)) {
            addField(asset, path, indices, e.getTextContent(), null);
        }
        for (Element child : children) {
            bindFields(asset, child, path, indices);
        }
    }

    private void bindUnparsableFields(Asset asset, Element upFields) {
        for (Element upf : children(upFields)) {
            List<Integer> indices = new ArrayList<Integer>();
            for (String index : upf.getAttribute("indices").split(",")) {
                if (index.trim().length() > 0) {
                    indices.add(Integer.valueOf(index.trim()));
                }
            }
            addField(asset, upf.getAttribute("xpath"), indices, upf.getAttribute("value"), null)
                    .setParsable(false);
        }
    }

    private Field addField(Asset asset, String xpath, List<Integer> indices, String value, String dataType) {
        Field f = new Field(xpath, value);
        f.setIndices(indices);
        f.setDataType(dataType != null ? dataType : DataTypeMappingReader.getInstance().determineDataType(xpath));
        asset.addField(f);
        return f;
    }

    /** 1-based position of the element among its like-named siblings. */
    private static int index(Element e) {
        int index = 1;
        for (Node n = e.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
            if (n.getNodeName().equals(e.getNodeName())) {
                index++;
            }
        }
        return index;
    }

    private static List<Element> children(Element e) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static Long toLong(String s) {
        return s.matches("-?[0-9]+") ? Long.valueOf(s) : null;
    }
}
