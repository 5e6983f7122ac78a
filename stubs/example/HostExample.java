/*
 * Stand-in for the host platform (not part of this program): does the host's part for the spec
 * handlers, and nothing more.
 *   export <handler class> <mapping file> <ECMF document> [<content services properties>]
 *     binds the ECMF document to assets, prints the handler's convertAssetToXMLDocument of the root
 *     asset, the asset tree afterwards and extractId (text and validity). The properties file
 *     (see ContentServices) fills the title, title search and asset list services and the root
 *     group's referenced title ids.
 *   import <handler class> <translator class> <mapping file> <spec document>
 *     prints getSpecAlias, the translated ECMF document, each asset bound from it and its
 *     extractId with getSpecDisplayName, validity and search fields.
 */
package example;

import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.spec.IIdentifier;
import com.tandbergtv.metadatamanager.spec.ITranslator;
import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.specimpl.SingleTitleSpecHandler;
import com.tandbergtv.metadatamanager.util.XmlUtil;
import com.tandbergtv.metadatamanager.util.binder.ECMFBinder;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class HostExample {

    public static void main(String[] args) throws Exception {
        try {
            if (args.length >= 4 && args[0].equals("export")) {
                System.out.print(export(args[1], args[2], args[3], args.length > 4 ? args[4] : null));
            } else if (args.length == 5 && args[0].equals("import")) {
                System.out.print(importDocument(args[1], args[2], args[3], args[4]));
            } else {
                System.err.println("usage: export <handler class> <mapping> <ECMF document> [<services properties>]\n"
                        + "       import <handler class> <translator class> <mapping> <spec document>");
                System.exit(2);
            }
        } catch (TranslationException e) {
            System.out.println("TranslationException: " + e.getMessage());
            System.exit(1);
        }
    }

    public static String export(String handlerClass, String mapping, String ecmfDocument, String services)
            throws Exception {
        SingleTitleSpecHandler handler = handler(handlerClass, mapping);
        ContentServices cs = services == null ? null : ContentServices.load(new File(services));
        Asset root = new ECMFBinder().bind(parse(ecmfDocument)).get(0);
        if (cs != null && cs.referencedTitles != null) {
            ((Group) root).setReferencedTitleIds(cs.referencedTitles);
        }
        StringBuilder out = new StringBuilder(print(handler.convertAssetToXMLDocument(root)));
        out.append("\nAssets after the export:\n");
        for (Asset a : root.getAllAssets(false)) {
            out.append(a).append('\n');
        }
        IIdentifier id = handler.extractId(root);
        return out.append("Identifier: ").append(text(id)).append(" valid: ").append(id.isValidIdentifier()).append('\n')
                .toString();
    }

    public static String importDocument(String handlerClass, String translatorClass, String mapping, String spec)
            throws Exception {
        SingleTitleSpecHandler handler = handler(handlerClass, mapping);
        Document doc = parse(spec);
        String alias = handler.getSpecAlias(doc);
        StringBuilder out = new StringBuilder("Alias: " + alias + "\n");
        if (alias == null) {
            return out.toString();
        }
        ITranslator translator = (ITranslator) Class.forName(translatorClass).getDeclaredConstructor().newInstance();
        Document ecmf = translator.translate(doc);
        out.append("ECMF document").append(print(ecmf).equals(print(parse(spec))) ? " (the spec document unchanged)" : "")
                .append(":\n").append(print(ecmf)).append('\n');
        for (Asset a : new ECMFBinder().bind(ecmf)) {
            IIdentifier id = handler.extractId(a);
            out.append("Asset: ").append(a).append('\n').append(handler.getSpecDisplayName()).append(" identifier: ")
                    .append(text(id)).append(" valid: ").append(id.isValidIdentifier()).append('\n');
            if (id instanceof IdentifierBase) {
                out.append("Search fields: ").append(((IdentifierBase) id).getSearchFields()).append('\n');
            }
        }
        return out.toString();
    }

    private static String text(IIdentifier id) {
        return id instanceof IdentifierBase ? id + " " + ((IdentifierBase) id).getSpecIdentifiers() : String.valueOf(id);
    }

    private static SingleTitleSpecHandler handler(String handlerClass, String mapping) throws Exception {
        SingleTitleSpecHandler handler = (SingleTitleSpecHandler) Class.forName(handlerClass)
                .getDeclaredConstructor().newInstance();
        handler.setMappingResourceUrl(new File(mapping).toURI().toURL());
        return handler;
    }

    public static Document parse(String file) throws Exception {
        return XmlUtil.createDocumentBuilder().parse(new File(file));
    }

    /** The document's nodes as they are, a processing instruction shown rather than obeyed. */
    static String print(Document doc) {
        LSSerializer s = ((DOMImplementationLS) doc.getImplementation()).createLSSerializer();
        s.getDomConfig().setParameter("format-pretty-print", true);
        s.getDomConfig().setParameter("xml-declaration", false);
        StringBuilder out = new StringBuilder();
        for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling()) {
            out.append(n instanceof ProcessingInstruction ? "<?" + n.getNodeName() + " " + n.getNodeValue() + "?>\n"
                    : s.writeToString(n));
        }
        return out.toString();
    }
}
