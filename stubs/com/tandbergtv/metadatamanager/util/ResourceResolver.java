/*
 * Stand-in for the host platform's XML utilities (not part of this program): resolves the
 * stylesheets and documents an XSL transform includes from the class path.
 */
package com.tandbergtv.metadatamanager.util;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public class ResourceResolver implements URIResolver {

    public Source resolve(String href, String base) {
        InputStream is = ResourceResolver.class.getClassLoader().getResourceAsStream(href);
        return is == null ? null : new StreamSource(is, href);
    }
}
