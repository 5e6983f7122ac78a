package com.ericsson.metadatamanager.specimpl.ecmf;

import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.spec.ITranslator;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * This class is responsible for performing the translation. NO translation is
 * required and hence it just returns the document as such.
 */
public class ECMFTranslator implements ITranslator {

    /**
     *
     * @param doc
     * @return Document
     * @throws TranslationException
     */
    public Document translate(Document doc) throws TranslationException {
        // Returns the same Document instance unchanged, so callers share and can mutate it.
        return doc;
    }

    /**
     * The XSL stream is ignored because no transform is applied.
     */
    public void setXslStream(InputStream stream) {

    }

    /**
     * The class loader is ignored; nothing here loads resources.
     */
    public void setClassLoader(ClassLoader loader) {

    }
}
