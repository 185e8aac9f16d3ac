// Stand-in for iText's com.itextpdf.kernel.pdf.PdfWriter (iText's licence rules it out for
// ZenteTro): the stream the PDF is written to when its Document closes.
package com.itextpdf.kernel.pdf

import java.io.OutputStream

/** Where the finished PDF goes; closed together with the document. */
class PdfWriter(internal val out: OutputStream)
