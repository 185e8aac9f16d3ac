/*
 * Writes a transcript to a PDF in Documents/ZenteTro_Transcripts under the user's home, then asks
 * the desktop to open it. All the work runs inside runCatching, so a file, font or desktop
 * exception becomes a failed Result instead of being thrown. The order matters: build the path,
 * write and close the document, then open the file.
 */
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

import kotlinx.coroutines.CoroutineScope

internal class PdfExporterExportTranscriptToPdfClosure2(
    private val recordingName: String,
    private val dateTime: String,
    private val transcript: String
) : suspend (CoroutineScope) -> Result<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        return runCatching {
            // Get Documents directory
            val userHome = System.getProperty("user.home")
            val documentsDir = File(userHome, "Documents")
            val pdfDir = File(documentsDir, "ZenteTro_Transcripts")
            
            // Create directory if it doesn't exist
            if (!pdfDir.exists()) {
                pdfDir.mkdirs()
            }
            
            // Create PDF file with sanitized name
            val sanitizedName = recordingName
                .replace(Regex("[^\\p{L}\\p{M}\\p{N}\\s]"), "")
                .trim()
                .replace(Regex("\\s+"), "_")
            // Only letters, marks, digits and whitespace are kept, and whitespace runs become
            // underscores, so "Team Meeting: Q3/Plan!" becomes
            // "Team_Meeting_Q3Plan_transcript.pdf"; the same name overwrites an earlier file.
            val pdfFile = File(pdfDir, "${sanitizedName}_transcript.pdf")
            
            // Create PDF document
            val writer = PdfWriter(FileOutputStream(pdfFile))
            val pdfDocument = PdfDocument(writer)
            // Closing the Document also closes the PdfDocument and writer below it.
            val document = Document(pdfDocument)
            
            // Add title
            val boldFont = PdfFontFactory.createFont("Helvetica-Bold")
            val title = Paragraph(recordingName)
                .setFont(boldFont)
                .setFontSize(18f)
                .setTextAlignment(TextAlignment.CENTER)
            document.add(title)
            
            // Add date
            val dateInfo = Paragraph(dateTime)
                .setFontSize(12f)
                .setTextAlignment(TextAlignment.CENTER)
                .setMarginBottom(20f)
            document.add(dateInfo)
            
            // Add transcript
            val transcriptContent = Paragraph(transcript)
                .setFontSize(11f)
                .setTextAlignment(TextAlignment.JUSTIFIED)
            document.add(transcriptContent)
            
            // Closing finishes the file, so it must come before the viewer opens it.
            document.close()
            
            Napier.d("PDF created at: ${pdfFile.absolutePath}")
            
            // Open the PDF file
            if (Desktop.isDesktopSupported()) {
                val desktop = Desktop.getDesktop()
                if (desktop.isSupported(Desktop.Action.OPEN)) {
                    // On systems without desktop support the file is still written but not opened.
                    desktop.open(pdfFile)
                }
            }
            
            Unit
        }
    }
}
