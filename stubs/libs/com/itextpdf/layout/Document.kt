// Stand-in for iText's com.itextpdf.layout.Document (iText's licence rules it out for ZenteTro):
// lays paragraphs out on A4 pages with Apache PDFBox, wrapping words to the page width, starting a
// new page when one is full, in the paragraph's font, size and alignment. Characters the font
// cannot encode are written as '?'.
package com.itextpdf.layout

import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.properties.TextAlignment
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDFont
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts

/** Flowing layout over [pdfDocument]; [close] writes the PDF out. */
class Document(private val pdfDocument: PdfDocument) {
    private val margin = 36f
    private val pageSize = PDRectangle.A4
    private val width = pageSize.width - 2 * margin
    private val defaultFont = PDType1Font(Standard14Fonts.FontName.HELVETICA)

    private var stream: PDPageContentStream? = null
    private var y = 0f

    fun add(paragraph: Paragraph): Document {
        val font = paragraph.font?.pdFont ?: defaultFont
        val size = paragraph.fontSize
        val leading = size * 1.2f
        for (hardLine in encodable(paragraph.text, font).split('\n')) {
            val lines = wrap(hardLine, font, size)
            lines.forEachIndexed { i, words ->
                val out = if (stream == null || y - leading < margin) newPage() else stream!!
                y -= leading
                val justify = paragraph.textAlignment == TextAlignment.JUSTIFIED && i < lines.lastIndex
                drawLine(out, words, font, size, paragraph.textAlignment, justify)
            }
        }
        y -= paragraph.marginBottom
        return this
    }

    /** Writes the PDF to its writer and closes both. */
    fun close() {
        // An empty document gets one blank page here, whereas iText throws when a document with no
        // pages is closed.
        if (stream == null) newPage()
        stream?.close()
        pdfDocument.close()
    }

    private fun newPage(): PDPageContentStream {
        stream?.close()
        val page = PDPage(pageSize)
        pdfDocument.pdDocument.addPage(page)
        y = pageSize.height - margin
        return PDPageContentStream(pdfDocument.pdDocument, page).also { stream = it }
    }

    private fun drawLine(
        out: PDPageContentStream,
        words: List<String>,
        font: PDFont,
        size: Float,
        alignment: TextAlignment?,
        justify: Boolean,
    ) {
        if (words.isEmpty()) return
        val space = width(" ", font, size)
        val textWidth = words.sumOf { width(it, font, size).toDouble() }.toFloat()
        val gap = if (justify && words.size > 1) (width - textWidth) / (words.size - 1) else space
        // Only CENTER moves the line. RIGHT is drawn left-aligned here, unlike iText, which
        // right-aligns it.
        var x = margin + when (alignment) {
            TextAlignment.CENTER -> (width - textWidth - space * (words.size - 1)) / 2
            else -> 0f
        }
        out.setFont(font, size)
        for (word in words) {
            out.beginText()
            out.newLineAtOffset(x, y)
            out.showText(word)
            out.endText()
            x += width(word, font, size) + gap
        }
    }

    /** Splits [line] into lines of words that fit the page width; over-long words are cut. */
    private fun wrap(line: String, font: PDFont, size: Float): List<List<String>> {
        val lines = mutableListOf<List<String>>()
        var current = mutableListOf<String>()
        var currentWidth = 0f
        val space = width(" ", font, size)
        for (word in line.split(' ').filter { it.isNotEmpty() }.flatMap { cut(it, font, size) }) {
            val w = width(word, font, size)
            if (current.isNotEmpty() && currentWidth + space + w > width) {
                lines += current
                current = mutableListOf()
                currentWidth = 0f
            }
            currentWidth += (if (current.isEmpty()) 0f else space) + w
            current += word
        }
        lines += current
        return lines
    }

    private fun cut(word: String, font: PDFont, size: Float): List<String> {
        if (width(word, font, size) <= width) return listOf(word)
        val pieces = mutableListOf<String>()
        var start = 0
        for (end in 1..word.length) {
            if (end - start > 1 && width(word.substring(start, end), font, size) > width) {
                pieces += word.substring(start, end - 1)
                start = end - 1
            }
        }
        pieces += word.substring(start)
        return pieces
    }

    private fun width(text: String, font: PDFont, size: Float) = font.getStringWidth(text) / 1000f * size

    private fun encodable(text: String, font: PDFont): String = buildString {
        for (c in text.replace("\r\n", "\n").replace('\t', ' ')) {
            append(
                when {
                    c == '\n' -> c
                    c.isISOControl() -> ' '
                    runCatching { font.encode(c.toString()) }.isSuccess -> c
                    else -> '?'
                }
            )
        }
    }
}
