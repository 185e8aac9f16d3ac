// Stand-in for iText's com.itextpdf.layout.element.Paragraph (iText's licence rules it out for
// ZenteTro): a block of text with the font, size, alignment and bottom margin ZenteTro sets; laid
// out by com.itextpdf.layout.Document.
package com.itextpdf.layout.element

import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.layout.properties.TextAlignment

/** Text of one paragraph; line breaks in [text] start new lines. Null font: Helvetica. */
class Paragraph(val text: String) {
    /**
     * No add() here: text comes only from the constructor, unlike iText's Paragraph.
     */
    var font: PdfFont? = null
        private set
    var fontSize = 12f
        private set
    var textAlignment: TextAlignment? = null
        private set
    var marginBottom = 0f
        private set

    fun setFont(font: PdfFont) = apply { this.font = font }

    fun setFontSize(fontSize: Float) = apply { this.fontSize = fontSize }

    fun setTextAlignment(alignment: TextAlignment) = apply { textAlignment = alignment }

    fun setMarginBottom(value: Float) = apply { marginBottom = value }
}
