/*
 * Copies a recording to a location the user picks in a save dialog, and reports whether a
 * recording file exists. The dialog runs on the main dispatcher and the byte copy runs on the IO
 * dispatcher. Relative recording names are looked up in a per-user folder under the home
 * directory, then in the shared base folder.
 */
package com.peldedex.zentetro.platform.export

import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.platform.share.chooseSaveFile
import io.github.aakira.napier.Napier
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies audio files to a user-selected location via a save dialog
 */
class AudioExportManager {

    /**
     * Read once per instance; it decides whether an existing target is overwritten.
     */
    private val isMac = System.getProperty("os.name", "").contains("Mac", ignoreCase = true)

    private fun getBaseRecordingsDir(): File {
        val userHome = System.getProperty("user.home")
        return File(userHome, "ZenteTro/recordings")
    }

    private fun getUserRecordingsDir(): File {
        val userId = UserSession.userId
        // With no user signed in, both lookups in doesRecordingFileExist check the same base
        // folder.
        return if (userId != null) {
            File(getBaseRecordingsDir(), userId)
        } else {
            getBaseRecordingsDir()
        }
    }

    /**
     * Export an audio file using user-selected save dialog (copy operation)
     */
    suspend fun exportAudioFile(
        filePath: String
    ): Result<Unit> = withContext(Dispatchers.Main) {
        try {
            val sourceFile = File(filePath)
            // A missing source fails before any dialog is shown.
            if (!sourceFile.exists()) {
                return@withContext Result.failure(Exception("Source file not found: $filePath"))
            }

            // A blank extension becomes m4a, so a source named "take1" gets the filter "Audio
            // files (*.m4a)"; a cancelled dialog returns null, which counts as success with
            // nothing copied.
            val targetFile = chooseSaveFile(
                title = "Export Audio",
                suggestedFileName = sourceFile.name,
                extension = sourceFile.extension.ifBlank { "m4a" },
                filterLabel = "Audio files (*.${sourceFile.extension.ifBlank { "m4a" }})",
            ) ?: return@withContext Result.success(Unit)

            withContext(Dispatchers.IO) {
                if (isMac) {
                    Files.copy(
                        sourceFile.toPath(),
                        targetFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING,
                    )
                } else {
                    // Without REPLACE_EXISTING this throws if the target exists, and the catch
                    // below returns that as a failure.
                    Files.copy(
                        sourceFile.toPath(),
                        targetFile.toPath(),
                    )
                }
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Napier.e("AudioExportManager: export failed", e)
            Result.failure(e)
        }
    }

    /**
     * Check if recording file exists in any of the recording directories
     */
    fun doesRecordingFileExist(recordingFileName: String): Boolean {
        val file = File(recordingFileName)
        // Absolute paths are checked as given, with no folder lookup.
        if (file.isAbsolute) {
            return file.exists()
        }

        // Check user-specific directory first
        val userDirFile = File(getUserRecordingsDir(), recordingFileName)
        if (userDirFile.exists()) {
            return true
        }

        // Fall back to base directory
        val baseDirFile = File(getBaseRecordingsDir(), recordingFileName)
        return baseDirFile.exists()
    }
}
