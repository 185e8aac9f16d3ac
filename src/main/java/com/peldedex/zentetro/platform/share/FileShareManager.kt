package com.peldedex.zentetro.platform.share

import com.peldedex.zentetro.platform.SentryInitializer
import io.github.aakira.napier.Napier
import java.awt.Desktop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Desktop (JVM) implementation: prompts with a native save-file dialog
 * ([chooseSaveFile]) so the user picks where to save the file.
 */
class FileShareManager {
    /**
     * Opens a native save-file dialog for the user to pick where to save
     * [content], suggesting [fileName] as the default name.
     * Cancelling the dialog leaves `Result.success` (a user choice, not a
     * failure) and writes nothing.
     */
    suspend fun shareTextFile(
        content: String,
        fileName: String,
        mimeType: String
    ): Result<Unit> = withContext(Dispatchers.Main) {
        // runCatching captures dialog and write failures, so the caller receives a Result instead
        // of an exception.
        val result = runCatching {
            // With no dot in the name, "txt" is used as the extension.
            val extension = fileName.substringAfterLast('.', "txt")
            val selected = chooseSaveFile(
                "Save File",
                fileName,
                extension
            )
            if (selected != null) {
                // The dialog runs on Main, but the write moves to IO so the UI thread is not
                // blocked.
                withContext(Dispatchers.IO) {
                    selected.writeText(content)
                }
                // Reveal the saved file in the OS's default app.
                // Best-effort: a missing/unsupported desktop API shouldn't undo a
                // successful save, so failures here are logged, not surfaced.
                try {
                    // Both checks are needed; without them, getDesktop() or open() can throw on
                    // headless or limited platforms.
                    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                        Desktop.getDesktop().open(selected)
                    }
                } catch (e: Exception) {
                    Napier.w("FileShareManager: saved ${selected.name} but could not auto-open: ${e.message}")
                }
            }
        }
        // Only the save failure is reported to Sentry; the auto-open failure above is caught first
        // and only logged.
        result.exceptionOrNull()?.let {
            Napier.e("FileShareManager: save failed", it)
            SentryInitializer.captureException(it)
        }
        result
    }
}
