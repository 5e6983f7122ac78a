<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the host platform's ECMF binder stylesheet (not part of this program): writes one
     entry per leaf element and per attribute of a Fields document, as
     indexed-xpath==value#ttv#ttv#ttv#ttv# and a newline, e.g.
     /Fields{1}/Title{1}/ShortTitle{1}/Value{1}==Up and /Fields{1}/Video{1}/BitRate{1}/@value==5.
     An empty leaf that has attributes gives only its attribute entries. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:apply-templates select="*"/>
  </xsl:template>

  <xsl:template match="*">
    <xsl:param name="parent"/>
    <xsl:variable name="name" select="name()"/>
    <xsl:variable name="path" select="concat($parent, '/', $name, '{', count(preceding-sibling::*[name() = $name]) + 1, '}')"/>
    <xsl:for-each select="@*">
      <xsl:value-of select="concat($path, '/@', name(), '==', ., '#ttv#ttv#ttv#ttv#&#10;')"/>
    </xsl:for-each>
    <xsl:if test="not(*) and (not(@*) or normalize-space(.) != '')">
      <xsl:value-of select="concat($path, '==', ., '#ttv#ttv#ttv#ttv#&#10;')"/>
    </xsl:if>
    <xsl:apply-templates select="*">
      <xsl:with-param name="parent" select="$path"/>
    </xsl:apply-templates>
  </xsl:template>
</xsl:stylesheet>
