package com.peldedex.zentetro.platform.export

import java.io.File
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

class PdfExporterTest {
    @Test
    fun transcriptIsWrittenAsPdfUnderDocuments() {
        val home = Files.createTempDirectory("pdf-home").toFile()
        val savedHome = System.getProperty("user.home")
        System.setProperty("user.home", home.path)
        try {
            val sentence = "We agreed to ship the desktop build on Friday after the review."
            val transcript = List(120) { sentence }.joinToString(" ")
            // The file is complete before the exporter hands it to the system viewer, whose step
            // fails (in the Result) on a machine with a display but no viewer.
            runBlocking {
                PdfExporter().exportTranscriptToPdf("Team sync: Q3!", transcript, "12 Dec 2026, 10:00")
            }

            val pdf = File(home, "Documents/ZenteTro_Transcripts/Team_sync_Q3_transcript.pdf")
            Loader.loadPDF(pdf).use { doc ->
                val text = PDFTextStripper().getText(doc).replace(Regex("\\s+"), " ")
                assertTrue(text.startsWith("Team sync: Q3! 12 Dec 2026, 10:00 We agreed"), text.take(80))
                // the long transcript wraps onto a second page and keeps every word
                assertTrue(doc.numberOfPages > 1)
                assertEquals(120, Regex(Regex.escape(sentence)).findAll(text).count())
            }
        } finally {
            System.setProperty("user.home", savedHome)
            home.deleteRecursively()
        }
    }

    @Test
    fun transcriptsWithNonLatinNamesKeepTheirOwnFiles() {
        val home = Files.createTempDirectory("pdf-home").toFile()
        val savedHome = System.getProperty("user.home")
        System.setProperty("user.home", home.path)
        try {
            runBlocking {
                PdfExporter().exportTranscriptToPdf("Встреча команды", "Первая запись.", "12 Dec 2026, 10:00")
                PdfExporter().exportTranscriptToPdf("会议记录", "第二次会议。", "12 Dec 2026, 11:00")
            }

            val dir = File(home, "Documents/ZenteTro_Transcripts")
            assertTrue(File(dir, "Встреча_команды_transcript.pdf").isFile)
            assertTrue(File(dir, "会议记录_transcript.pdf").isFile)
            assertEquals(2, dir.list()!!.size)
        } finally {
            System.setProperty("user.home", savedHome)
            home.deleteRecursively()
        }
    }
}
