<?xml version="1.0" encoding="ISO-8859-1"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:include href="intestazione.xsl"/>
  <xsl:param name="commune_id"/>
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
          <fo:block>Comune: <xsl:value-of select="$commune_id"/></fo:block>
          <fo:block linefeed-treatment="preserve">Nomi:&#xA;<xsl:value-of select="*/nome"/></fo:block>
          <fo:block space-before="1cm">Stampato il <xsl:value-of select="*/dataStampa"/> alle <xsl:value-of select="*/oraStampa"/></fo:block>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
