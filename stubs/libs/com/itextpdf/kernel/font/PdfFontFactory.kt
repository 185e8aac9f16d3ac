// Stand-in for iText's com.itextpdf.kernel.font.PdfFontFactory (iText's licence rules it out for
// ZenteTro): only createFont(name) for the 14 standard PDF fonts, via Apache PDFBox.
package com.itextpdf.kernel.font

import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

object PdfFontFactory {
    /** A standard font by its PDF name ("Helvetica", "Helvetica-Bold", "Times-Roman", ...). */
    fun createFont(fontProgram: String): PdfFont {
        // Names only. iText also loads font files.
        val name = Standard14Fonts.FontName.entries.firstOrNull { it.getName() == fontProgram }
            ?: throw IllegalArgumentException("Not a standard PDF font: $fontProgram")
        return PdfFont(PDType1Font(name))
    }
}
