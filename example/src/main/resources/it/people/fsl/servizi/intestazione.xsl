<?xml version="1.0" encoding="ISO-8859-1"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template name="intestazione">
    <fo:block font-size="16pt" font-weight="bold" space-after="1cm">Visura di esempio</fo:block>
  </xsl:template>
</xsl:stylesheet>
