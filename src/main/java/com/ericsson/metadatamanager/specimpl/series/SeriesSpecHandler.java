/*
 * Recognises and identifies Series documents. The constructor fixes the alias and root element
 * name. extractId builds a SeriesIdentifier that shares this handler's search service and mapping
 * URL, asks it for the xpath of each identifying field, reads each field's first value from the
 * translated asset, and hands the found values back to the identifier.
 */
package com.ericsson.metadatamanager.specimpl.series;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.spec.IIdentifier;
import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.specimpl.SingleTitleNewSpecHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;

public class SeriesSpecHandler extends SingleTitleNewSpecHandler
{
  private static final String ROOTELEMENT_NAME = "Series";

  public SeriesSpecHandler()
  {
    super();
    alias = "series";
    rootElementName = ROOTELEMENT_NAME;
  }

  /**
   * Create the Series specific spec identifier and return.
   * 
   * @param asset
   *          - TTV translated asset.
   * @return IIdentifier - identifier
   */

  public IIdentifier extractId(Asset asset)
  {
    SeriesIdentifier id = new SeriesIdentifier();
    id.setSearchService(getSearchService());
    id.setMappingResourceUrl(getMappingResourceUrl());
    // This throws a RuntimeException when the mapping for the identifying field is blank, so the
    // mapping URL must be set first.
    Map<String, String> idXPaths = id.getTTVPaths();
    Map<String, String> idValues = new HashMap<String, String>();
    Iterator<Map.Entry<String, String>> iter = idXPaths.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry<String, String> entry = iter.next();
      Field f = asset.getFirstField(entry.getValue());
      // A missing field is skipped, which leaves the id null, and isValidIdentifier then returns
      // false.
      if (f != null)
      {
        idValues.put(entry.getKey(), f.getValue());
      }
    }
    id.setSpecIdentifiers(idValues);
    return id;
  }

  @Override
  public IdentifierBase getIdentifier()
  {
    SeriesIdentifier identifier=new SeriesIdentifier();
    identifier.setSearchService(searchService);
    identifier.setMappingResourceUrl(mappingResourceUrl);
    return identifier;
  }

  @Override
  public String getSpecDisplayName()
  {
    return "Series";
  }

  @Override
  public String getSpecAlias(Document doc)
  {
    String name = doc.getDocumentElement().getNodeName();
    // Only a root element named exactly "Series" matches; any other root returns null.
    return name.equals(ROOTELEMENT_NAME) ? getAlias() : null;
  }
}
