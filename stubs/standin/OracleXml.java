/*
 * Stand-in for the Oracle database server's XML functions (not part of this program): XMLTYPE(text)
 * and EXTRACTVALUE(xml, xpath), declared in the H2 stand-in by stubs/oracle-standin.sql.
 */
package standin;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class OracleXml {

    /** XMLTYPE(text): the document text, refused when it is not well-formed XML. */
    public static String xmltype(String xml) throws Exception {
        parse(xml);
        return xml;
    }

    /** EXTRACTVALUE(xml, xpath): the text of the one node the xpath selects, null when none. */
    public static String extractvalue(String xml, String xpath) throws Exception {
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, parse(xml), XPathConstants.NODESET);
        if (nodes.getLength() > 1) {
            throw new IllegalArgumentException("EXTRACTVALUE returns value of only one node: " + xpath);
        }
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
