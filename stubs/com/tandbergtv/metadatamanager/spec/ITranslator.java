/*
 * Stand-in for the host platform's spec API (not part of this program): turns a spec document
 * into an ECMF document.
 */
package com.tandbergtv.metadatamanager.spec;

import com.tandbergtv.metadatamanager.exception.TranslationException;

import java.io.InputStream;

import org.w3c.dom.Document;

public interface ITranslator {

    Document translate(Document doc) throws TranslationException;

    void setXslStream(InputStream stream);

    void setClassLoader(ClassLoader loader);
}
