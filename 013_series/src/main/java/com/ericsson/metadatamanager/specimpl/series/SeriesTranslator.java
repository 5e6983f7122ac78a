/*
 * Translates a document by deep-copying its first Series element under a new ECMFSpec root, using
 * a document builder borrowed from the XmlUtil pool.
 */
package com.ericsson.metadatamanager.specimpl.series;

import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.spec.ITranslator;
import com.tandbergtv.metadatamanager.util.XmlUtil;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SeriesTranslator implements ITranslator {
    private static String ECMF_ELEMENT = "ECMFSpec";
    private static String SERIES_ELEMENT = "Series";
    
    public SeriesTranslator() {}

    public void setXslStream(InputStream xslStream) {
    	//Does nothing
    }
    
    public void setClassLoader(ClassLoader loader) {
    	//Does nothing
    }


    public Document translate(Document doc) throws TranslationException {
        Node seriesNode = null;
        DocumentBuilder dBuilder = null;

        try {
            // The builder is borrowed, so the finally block returns it even when translation
            // fails.
            dBuilder = XmlUtil.borrowDocumentBuilder();
            Document d = dBuilder.newDocument();
            Element e = d.createElement(ECMF_ELEMENT);
            // Only the first Series element is copied; any exception in these steps is rethrown as
            // a TranslationException.
            seriesNode = doc.getElementsByTagName(SERIES_ELEMENT).item(0);
            // A node owned by the input document cannot be appended to d directly, so importNode
            // with deep=true copies the whole subtree into d.
            Node copiedSeriesNode = d.importNode(seriesNode, true);
            e.appendChild(copiedSeriesNode);
            d.appendChild(e);
            return d;
        } catch (Exception e) {
            throw new TranslationException("Error when translating the series doc:",e);
        } finally {
            if (dBuilder != null) {
                XmlUtil.returnDocumentBuilder(dBuilder);
            }
        }
    }
}
