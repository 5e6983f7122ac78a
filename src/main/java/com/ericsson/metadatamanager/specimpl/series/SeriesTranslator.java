package com.ericsson.metadatamanager.specimpl.series;

import com.tandbergtv.metadatamanager.exception.TranslationException;
import com.tandbergtv.metadatamanager.spec.ITranslator;
import com.tandbergtv.metadatamanager.util.XmlUtil;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SeriesTranslator implements ITranslator
{
  private static String ECMF_ELEMENT = "ECMFSpec";
  private static String SERIES_ELEMENT = "Series";

  /**
   * Since the Series DB xml is an exact copy of its spec doc, this translator does not need an XSL platform to do
   * mapping. This translator only wraps the Series doc in an ECMFSpec element and returns it to the handler. In other
   * words , all the work gets done in this method.
   */
  public Document translate(Document doc) throws TranslationException
  {
    DocumentBuilder dBuilder = null;
    Node seriesNode = null;
    Node copiedSeriesNode = null;
    try
    {
      dBuilder = XmlUtil.borrowDocumentBuilder();
      Document d = dBuilder.newDocument();

      Element e = d.createElement(ECMF_ELEMENT);
      // Only the first Series element is copied; with none, item(0) returns null, importNode
      // throws, and the catch reports a TranslationException.
      seriesNode = doc.getElementsByTagName(SERIES_ELEMENT).item(0);
      // Import makes a deep copy owned by the new document, so the input document is left
      // unchanged.
      copiedSeriesNode = d.importNode(seriesNode, true);
      e.appendChild(copiedSeriesNode);
      d.appendChild(e);
      return d;
    }
    catch (Exception e)
    {
      throw new TranslationException("Error when translating the series doc:", e);
    }
    finally
    {
      // The borrowed builder goes back to the pool on success and failure alike; the null check
      // covers a failed borrow.
      if (dBuilder != null)
      {
        XmlUtil.returnDocumentBuilder(dBuilder);
      }
    }
  }

  /**
   * No XSL is applied because the wrapping is done directly in translate.
   */
  @Override
  public void setXslStream(InputStream xslStream)
  {
    // Do nothing.

  }

  @Override
  public void setClassLoader(ClassLoader loader)
  {
    // Do nothing.
  }
}
