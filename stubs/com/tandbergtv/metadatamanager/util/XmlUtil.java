/*
 * Stand-in for the host platform's XML utilities (not part of this program): document builders
 * (new or pooled) and transformer factories.
 */
package com.tandbergtv.metadatamanager.util;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

public final class XmlUtil {

    private static final ConcurrentLinkedQueue<DocumentBuilder> POOL = new ConcurrentLinkedQueue<DocumentBuilder>();

    private XmlUtil() {
    }

    public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    public static DocumentBuilder borrowDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilder builder = POOL.poll();
        return builder != null ? builder : createDocumentBuilder();
    }

    public static void returnDocumentBuilder(DocumentBuilder builder) {
        builder.reset();
        POOL.offer(builder);
    }

    public static TransformerFactory createTransformerFactory(ClassLoader loader) {
        return TransformerFactory.newInstance(
                "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", loader);
    }
}
