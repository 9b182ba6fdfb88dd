<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="text"/>
    <xsl:template match="/Total">{"form":"<xsl:value-of select="@form"/>","rows":<xsl:value-of select="@rows"/>,"value":<xsl:value-of select="@value"/>}</xsl:template>
</xsl:stylesheet>
