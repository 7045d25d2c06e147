<?xml version="1.0" encoding="ISO-8859-1"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:include href="intestazione.xsl"/>
  <xsl:param name="commune_id" select="'none'"/>
  <xsl:template match="/">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body">
          <xsl:call-template name="intestazione"/>
          <fo:block>Comune <xsl:value-of select="$commune_id"/></fo:block>
          <fo:block>Nome <xsl:value-of select="*/nome"/></fo:block>
          <fo:block linefeed-treatment="preserve"><xsl:value-of select="*/note"/></fo:block>
          <fo:block>Stampa <xsl:value-of select="*/dataStampa"/><xsl:text> </xsl:text><xsl:value-of select="*/oraStampa"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
