/*
 * Specialises the single-title spec handler for the "Azuki" alias with a "media" root element. The
 * identifiers it hands out are Dummy_Identifier instances wired to the handler's search service
 * and mapping resource URL. Translation itself is left to the parent class; afterwards an
 * output-escaping processing instruction is placed ahead of the root.
 */
package com.ericsson.metadatamanager.specimpl.azuki_ingestion_metadata;

import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.spec.IIdentifier;
import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.specimpl.SingleTitleNewSpecHandler;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AzukiSpecHandler extends SingleTitleNewSpecHandler {

    private static final Logger logger = Logger.getLogger(AzukiSpecHandler.class);
    private static final String ROOTELEMENT_NAME = "media";
    
    /**
     * Fills the inherited alias and rootElementName fields.
     */
    public AzukiSpecHandler() {
        alias = "Azuki";
        rootElementName = ROOTELEMENT_NAME;
    }
    
	/**
	 * The asset is not read. The identifier gets the search service and mapping URL through the
	 * getters, plus an empty map that Dummy_Identifier discards, so its identifiers always read
	 * back empty.
	 */
	@Override
	public IIdentifier extractId(Asset asset) {
		Dummy_Identifier id = new Dummy_Identifier();
        
        id.setSearchService(getSearchService());
        id.setMappingResourceUrl(getMappingResourceUrl());
        Map<String, String> idValues = new HashMap<String, String>();
        
        id.setSpecIdentifiers(idValues);
        return id;
	}
	
    /**
     * Same wiring as extractId, but it reads the fields directly, sets no map, and builds a fresh
     * instance on every call.
     */
    @Override
    public IdentifierBase getIdentifier() {
        Dummy_Identifier identifier = new Dummy_Identifier();
        identifier.setSearchService(searchService);
        identifier.setMappingResourceUrl(mappingResourceUrl);
        return identifier;
    }
    
    ///////////////////
    // Disable CDATA escaping function
    ///////////////////
    
    /* (non-Javadoc)
     * @see com.tandbergtv.metadatamanager.specimpl.SingleTitleNewSpecHandler#convertAssetToXMLDocument(com.tandbergtv.metadatamanager.model.Asset)
     */
    @Override
    public Document convertAssetToXMLDocument(final Asset asset) throws TranslationException {
        // The parent must finish the tree first, since the instruction is inserted relative to its
        // root element.
        Document translatedDoc = super.convertAssetToXMLDocument(asset);
        disableEscaping(translatedDoc);
        return translatedDoc;
    }
    
    /**
     * Disable CDATA escaping
     * @param doc
     */
    private void disableEscaping(final Document doc) {
        
        // This target is the standard JAXP name (Result.PI_DISABLE_OUTPUT_ESCAPING); serializers
        // that honour it write the following text without escaping characters such as < and &.
        Node pi = doc.createProcessingInstruction("javax.xml.transform.disable-output-escaping", "");
        Element rootElement = doc.getDocumentElement();
        // The root's parent is the Document node, so the instruction becomes the root's preceding
        // sibling and applies to everything after it; a document without a root element throws
        // NullPointerException here.
        rootElement.getParentNode().insertBefore(pi, rootElement);
        
    }
    
    private String documentToString(final Document doc) {
        String output = null;
        try {
            TransformerFactory tf = TransformerFactory.newInstance(
                    "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", this.getClass().getClassLoader());
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            Result result = new StreamResult(writer);
            transformer.transform(new DOMSource(doc), result);
            output = writer.getBuffer().toString().replaceAll("\n|\r", "");
            logger.info(output);
            return output;
            
        } catch (Exception e) {
            String message = "Failed to disable CDATA escaping" + doc.toString();
            logger.error(message);
            throw new RuntimeException(message, e);
        }
    }

}
