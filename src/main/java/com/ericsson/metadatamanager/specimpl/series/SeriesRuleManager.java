package com.ericsson.metadatamanager.specimpl.series;

import com.tandbergtv.metadatamanager.specimpl.RuleManagerBase;

/**
 * Rule manager for the Series spec.
 */
public class SeriesRuleManager extends RuleManagerBase
{
  public SeriesRuleManager()
  {
    // This spec name must match the root element and display name used by the Series handler.
    spec = "Series";
  }
}
