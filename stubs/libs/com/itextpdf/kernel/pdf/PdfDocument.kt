// Stand-in for iText's com.itextpdf.kernel.pdf.PdfDocument (iText's licence rules it out for
// ZenteTro): an Apache PDFBox document bound to a PdfWriter.
package com.itextpdf.kernel.pdf

import org.apache.pdfbox.pdmodel.PDDocument

/** The PDF being built; saved to [writer] and closed by [close]. */
class PdfDocument(private val writer: PdfWriter) {
    val pdDocument = PDDocument()

    fun close() {
        writer.out.use { out -> pdDocument.use { it.save(out) } }
    }
}
