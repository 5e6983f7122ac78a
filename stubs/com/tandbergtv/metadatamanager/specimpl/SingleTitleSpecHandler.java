/*
 * Stand-in for the host platform's spec API (not part of this program): the base of a spec handler
 * that exports one title's asset tree as a spec document and identifies assets.
 */
package com.tandbergtv.metadatamanager.specimpl;

import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.spec.IIdentifier;
import com.tandbergtv.metadatamanager.util.MappingFileParser;
import com.tandbergtv.metadatamanager.util.XmlUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class SingleTitleSpecHandler {

    private static final Pattern PREDICATE = Pattern.compile("\\[@([^=\\]]+)=(['\"]?)(.*?)\\2\\]");

    protected String alias;
    protected String rootElementName;
    protected ITitleSearchService searchService;
    protected URL mappingResourceUrl;

    public abstract IIdentifier extractId(Asset asset);

    public abstract IdentifierBase getIdentifier();

    public String getAlias() {
        return alias;
    }

    public ITitleSearchService getSearchService() {
        return searchService;
    }

    public void setSearchService(ITitleSearchService searchService) {
        this.searchService = searchService;
    }

    public URL getMappingResourceUrl() {
        return mappingResourceUrl;
    }

    public void setMappingResourceUrl(URL mappingResourceUrl) {
        this.mappingResourceUrl = mappingResourceUrl;
    }

    public String getSpecDisplayName() {
        return alias;
    }

    /** The alias when the document's root element is this spec's, else null. */
    public String getSpecAlias(Document doc) {
        return doc.getDocumentElement().getNodeName().equals(rootElementName) ? alias : null;
    }

    /** True when the mapping has an entry for the asset type. */
    protected boolean isAssetTypePartOfSpec(String assetType) {
        for (String[] e : MappingFileParser.getEntries(mappingResourceUrl)) {
            if (e[0].equals(assetType)) {
                return true;
            }
        }
        return false;
    }

    /** True when the mapping has an entry for the asset type and TTV xpath. */
    protected boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
        for (String[] e : MappingFileParser.getEntries(mappingResourceUrl)) {
            if (e[0].equals(assetType) && e[1].equals(ttvXPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A document whose root is rootElementName holding every field (of every asset of the tree) whose
     * asset type and xpath are part of the spec: at each spec xpath the mapping places it (a spec
     * xpath starting with the root element), else below the root at its own xpath. The element steps
     * below the root take the field's indices in order (for a mapped spec xpath from the second one,
     * the first being the Fields root's), a step without one takes 1; an index counts the siblings
     * of that name and predicates. A last step @x is an attribute, else the value is the text.
     */
    public Document convertAssetToXMLDocument(Asset rootAsset) throws TranslationException {
        Document doc;
        try {
            doc = XmlUtil.createDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new TranslationException(e.getMessage(), e);
        }
        List<String[]> entries = MappingFileParser.getEntries(mappingResourceUrl);
        Map<String, String> ns = new HashMap<String, String>();
        Element root = doc.createElementNS(null, rootElementName);
        doc.appendChild(root);
        for (String[] e : entries) {
            if (e[0].startsWith("xmlns:")) {
                ns.put(e[0].substring(6), e[1]);
                root.setAttributeNS("http://www.w3.org/2000/xmlns/", e[0], e[1]);
            }
        }
        for (Asset asset : rootAsset.getAllAssets(false)) {
            String type = asset.getAssetType();
            if (!isAssetTypePartOfSpec(type)) {
                continue;
            }
            for (Field f : asset.getFields()) {
                if (!isXPathPartOfSpec(type, f.getTtvXPath())) {
                    continue;
                }
                boolean placed = false;
                for (String[] e : entries) {
                    List<String> steps = e[0].equals(type) && e[1].equals(f.getTtvXPath()) ? steps(e[2]) : null;
                    if (steps != null && steps.get(0).equals(rootElementName)) {
                        write(root, steps.subList(1, steps.size()), f, 1, ns);
                        placed = true;
                    }
                }
                if (!placed) {
                    write(root, steps(f.getTtvXPath()), f, 0, ns);
                }
            }
        }
        return doc;
    }

    private static List<String> steps(String xpath) {
        List<String> steps = new ArrayList<String>();
        int depth = 0;
        StringBuilder step = new StringBuilder();
        for (char c : (xpath.startsWith("/") ? xpath.substring(1) : xpath).toCharArray()) {
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == '/' && depth == 0) {
                steps.add(step.toString());
                step.setLength(0);
            } else {
                step.append(c);
            }
        }
        steps.add(step.toString());
        return steps;
    }

    private static void write(Element node, List<String> steps, Field f, int firstIndex, Map<String, String> ns) {
        for (int i = 0; i < steps.size(); i++) {
            String step = steps.get(i);
            if (step.startsWith("@")) {
                setAttribute(node, step.substring(1), f.getValue(), ns);
                return;
            }
            int k = firstIndex + i;
            int index = k < f.getIndices().size() ? f.getIndices().get(k) : 1;
            int bracket = step.indexOf('[');
            String name = bracket < 0 ? step : step.substring(0, bracket);
            Map<String, String> predicates = new LinkedHashMap<String, String>();
            Matcher m = PREDICATE.matcher(step);
            while (m.find()) {
                predicates.put(m.group(1), m.group(3));
            }
            node = child(node, name, predicates, index, ns);
        }
        node.setTextContent(f.getValue());
    }

    /** The index-th child of this name and predicates, else a new one appended. */
    private static Element child(Element parent, String name, Map<String, String> predicates, int index,
            Map<String, String> ns) {
        int count = 0;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name) && matches((Element) n, predicates)
                    && ++count == index) {
                return (Element) n;
            }
        }
        String uri = uri(name, ns);
        Element c = uri == null && name.contains(":") ? parent.getOwnerDocument().createElement(name)
                : parent.getOwnerDocument().createElementNS(uri, name);
        for (Map.Entry<String, String> p : predicates.entrySet()) {
            setAttribute(c, p.getKey(), p.getValue(), ns);
        }
        parent.appendChild(c);
        return c;
    }

    private static boolean matches(Element e, Map<String, String> predicates) {
        for (Map.Entry<String, String> p : predicates.entrySet()) {
            if (!p.getValue().equals(e.getAttribute(p.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static void setAttribute(Element e, String name, String value, Map<String, String> ns) {
        String uri = uri(name, ns);
        if (uri == null && name.contains(":")) {
            e.setAttribute(name, value);
        } else {
            e.setAttributeNS(uri, name, value);
        }
    }

    /** The namespace the mapping declares for the name's prefix; null without prefix or declaration. */
    private static String uri(String qname, Map<String, String> ns) {
        return qname.contains(":") ? ns.get(qname.substring(0, qname.indexOf(':'))) : null;
    }
}
