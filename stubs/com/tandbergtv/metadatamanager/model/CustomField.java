/*
 * Stand-in for the host platform's metadata model (not part of this program): a custom field
 * read from an ECMF document, its name and value gathered under the indexed xpath of its
 * CustomField element.
 */
package com.tandbergtv.metadatamanager.model;

public class CustomField {

    private final String xpath;
    private String name;
    private String value;

    /** @param xpath the indexed xpath of the CustomField element, e.g. /Fields{1}/CustomFields{1}/CustomField{2} */
    public CustomField(String xpath) {
        this.xpath = xpath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The entry in the form the xpath transform gives: the TTV xpath of the custom field's value,
     * e.g. /Fields{1}/CustomFields{1}/CustomField[@name=Genre]{2}/@value==Drama
     */
    public String constructTTVString() {
        int brace = xpath.lastIndexOf('{');
        String element = brace < 0 ? xpath : xpath.substring(0, brace);
        String index = brace < 0 ? "" : xpath.substring(brace);
        return element + "[@name=" + name + "]" + index + "/@value==" + (value == null ? "" : value);
    }
}
