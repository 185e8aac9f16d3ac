package com.peldedex.zentetro.platform.export

import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.properties.TextAlignment
import io.github.aakira.napier.Napier
import java.awt.Desktop
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes a note as a PDF into `~/Documents/ZenteTro_Transcripts` and opens it with the system
 * viewer. Failures come back as a failed [Result].
 */
class PdfExporter {

    /** A transcript: title, date line, then the text as one justified paragraph. */
    suspend fun exportTranscriptToPdf(
        recordingName: String,
        transcript: String,
        dateTime: String,
    ): Result<Unit> = withContext(
        Dispatchers.IO,
        PdfExporterExportTranscriptToPdfClosure2(recordingName, dateTime, transcript),
    )

    /**
     * A Markdown body (a summary, an insight, a share export): `#` headings in bold, list items
     * with a bullet, inline emphasis markers dropped.
     */
    suspend fun exportMarkdownToPdf(
        title: String,
        markdown: String,
        dateTime: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val pdfFile = exportFile(title, "pdf")

            val document = Document(PdfDocument(PdfWriter(FileOutputStream(pdfFile))))
            val boldFont = PdfFontFactory.createFont("Helvetica-Bold")
            document.add(
                Paragraph(title).setFont(boldFont).setFontSize(18f).setTextAlignment(TextAlignment.CENTER),
            )
            document.add(
                Paragraph(dateTime).setFontSize(12f).setTextAlignment(TextAlignment.CENTER).setMarginBottom(20f),
            )
            for (line in markdown.lines()) {
                val trimmed = line.trim()
                if (trimmed.isEmpty() || trimmed.matches(RULE)) continue
                val heading = HEADING.matchEntire(trimmed)
                val bullet = BULLET.matchEntire(trimmed)
                val paragraph = when {
                    heading != null -> Paragraph(stripInline(heading.groupValues[2]))
                        .setFont(boldFont)
                        .setFontSize(if (heading.groupValues[1].length <= 2) 15f else 13f)
                    bullet != null -> Paragraph("• " + stripInline(bullet.groupValues[1])).setFontSize(11f)
                    else -> Paragraph(stripInline(trimmed)).setFontSize(11f)
                }
                document.add(paragraph)
            }
            document.close()
            Napier.d("PDF created at: ${pdfFile.absolutePath}")
            openOnDesktop(pdfFile)
        }
    }

    /** Drops `**`, `__`, `*`, `_` and backtick markers and turns `[text](url)` into `text`. */
    private fun stripInline(text: String): String =
        text.replace(LINK) { it.groupValues[1] }
            .replace(Regex("(\\*\\*|__|\\*|`)"), "")

    private companion object {
        val HEADING = Regex("^(#{1,6})\\s+(.*)$")
        val BULLET = Regex("^[-*+]\\s+(.*)$")
        val RULE = Regex("^(-{3,}|\\*{3,}|_{3,})$")
        val LINK = Regex("\\[([^\\]]*)]\\([^)]*\\)")
    }
}

/** `~/Documents/ZenteTro_Transcripts/<title>.<extension>`, the title kept to letters, digits and `_`; the folder is made if missing. */
internal fun exportFile(title: String, extension: String): File {
    val dir = File(File(System.getProperty("user.home"), "Documents"), "ZenteTro_Transcripts")
    if (!dir.exists()) dir.mkdirs()
    val sanitizedName = title
        .replace(Regex("[^\\p{L}\\p{M}\\p{N}\\s]"), "")
        .trim()
        .replace(Regex("\\s+"), "_")
    return File(dir, "$sanitizedName.$extension")
}

/** Opens [file] with the system's viewer where the desktop allows it. */
internal fun openOnDesktop(file: File) {
    if (Desktop.isDesktopSupported()) {
        val desktop = Desktop.getDesktop()
        if (desktop.isSupported(Desktop.Action.OPEN)) desktop.open(file)
    }
}
