<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:template match="/Report">
        <Forms period="{@period}">
            <xsl:for-each select="Form">
                <Form name="{@code}"><xsl:copy-of select="Row"/></Form>
            </xsl:for-each>
        </Forms>
    </xsl:template>
</xsl:stylesheet>
