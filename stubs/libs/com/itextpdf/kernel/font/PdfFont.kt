// Stand-in for iText's com.itextpdf.kernel.font.PdfFont (iText's licence rules it out for ZenteTro):
// a font for the PDF stand-in in com.itextpdf.*, backed by an Apache PDFBox font.
package com.itextpdf.kernel.font

import org.apache.pdfbox.pdmodel.font.PDFont

/** A font made by [PdfFontFactory]; [pdFont] is the PDFBox font the text is drawn with. */
class PdfFont internal constructor(val pdFont: PDFont)
