/*
 * Stand-in for the host platform's xpath utilities (not part of this program): turns the stored
 * TTV xpaths, which carry tns: prefixes, into ECMF xpaths, which don't.
 */
package com.tandbergtv.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.Field;

public class XPathTranslator {

    /** /tns:Fields/tns:Video/tns:BitRate/@value becomes /Fields/Video/BitRate/@value */
    public String translateTTVtoECMF(String ttvXPath) {
        return ttvXPath == null ? null : ttvXPath.replace("tns:", "");
    }

    public void translateTTVtoECMF(Field field) {
        field.setTtvXPath(translateTTVtoECMF(field.getTtvXPath()));
    }
}
