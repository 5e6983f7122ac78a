package com.ericsson.metadatamanager.specimpl.series;

import com.ericsson.cms.criteria.ExpList;
import com.tandbergtv.metadatamanager.model.SearchCriteria;
import com.tandbergtv.metadatamanager.search.SearchFieldBuilder;
import com.tandbergtv.metadatamanager.specimpl.IdentifierBase;
import com.tandbergtv.metadatamanager.util.MappingFileParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Identifier for Series Spec.
 */
public class SeriesIdentifier extends IdentifierBase
{
  private static final long serialVersionUID = -8112844616094249184L;

  /**
   * The same key names the identifier in getSpecIdentifiers, setSpecIdentifiers and the mapping
   * lookup, so all three must agree.
   */
  private static String ID = "SERIES_IDENTIFIER";

  private String id;

  /**
   * Return map that contains identifiers defined by Series spec.
   * 
   * @return {@link Map} (String-String). Key = logical name of identifier. Value = identifier value.
   */
  public Map<String, String> getSpecIdentifiers()
  {
    Map<String, String> map = new HashMap<String, String>();
    map.put(ID, id);

    return map;
  }

  /*
   * Return map that contains xpath of identifiers defined by Series spec.
   */
  public Map<String, String> getTTVPaths()
  {
    Map<String, String> paths = new HashMap<String, String>();
    String seriesIdentifierXpath = MappingFileParser.getMapping(getMappingResourceUrl(), ID);
    // A blank mapping fails here rather than yielding an xpath that matches nothing; a null
    // mapping would throw a NullPointerException from trim instead.
    if (seriesIdentifierXpath.trim().length() == 0)
    {
      throw new RuntimeException("Identifying field: " + ID + " cannot be mapped to TTV xpath.");
    }
    paths.put(ID, seriesIdentifierXpath);
    return paths;
  }

  /*
   * Return whether this identifier is valid.
   */
  public boolean isValidIdentifier()
  {
    // Only null and the empty string are rejected; a whitespace-only id still counts as valid.
    if (null == id || id.equals(""))
    {
      return false;
    }
    return true;
  }

  /*
   * Set series identifier.
   */
  public void setId(String id)
  {
    this.id = id;
  }

  /*
   * Set Series identifiers.
   */
  public void setSpecIdentifiers(Map<String, String> identifiers)
  {
    // A map without the key leaves the current id untouched rather than clearing it.
    if (identifiers.containsKey(ID))
    {
      setId(identifiers.get(ID));
    }
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;

    if (!(o instanceof SeriesIdentifier))
    {
      return false;
    }

    SeriesIdentifier another = (SeriesIdentifier)o;

    // Only the id is compared, so two identifiers with different search services or mapping URLs
    // are still equal.
    return isEqual(id, another.id);
  }

  /*
   * Compare two string
   */
  private boolean isEqual(String s1, String s2)
  {
    return s1 == null ? s2 == null : s1.equals(s2);
  }

  @Override
  public int hashCode()
  {
    // A null id hashes to 0, giving (0 + 7) * 13 = 91, consistent with equals treating two null
    // ids as equal.
    int h1 = id != null ? id.hashCode() : 0;

    return (h1 + 7) * 13;
  }

  @Override
  public String toString()
  {
    // Returns null when no id has been set.
    return id;
  }

  @Override
  protected ExpList buildSearchFields(SearchCriteria criteriaMap)
  {
    return new SearchFieldBuilder().getAssetSearchFields(criteriaMap, "Series");
  }
}
