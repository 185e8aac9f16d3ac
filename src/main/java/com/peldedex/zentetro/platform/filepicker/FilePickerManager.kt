/*
 * Lets a desktop user choose an audio file and copies it into a per-user recordings folder.
 * pickAudioFile shows a dialog, builds a PickedFile from the chosen file, checks its extension
 * with isValidAudioFile and then fills in the duration through getAudioDuration.
 * copyFileToRecordingsDirectory takes that PickedFile afterwards and needs a logged-in
 * UserSession. Both public operations return Result and log any exception instead of throwing it.
 */
package com.peldedex.zentetro.platform.filepicker

import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.platform.audio.AudioFileDuration
import io.github.aakira.napier.Napier
import java.awt.FileDialog
import java.awt.Frame
import java.io.File
import java.nio.file.Files
import javax.swing.JFileChooser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilePickerManager {
    
    suspend fun pickAudioFile(): Result<PickedFile?> = withContext(Dispatchers.Main) {
        try {
            // Any os.name containing "Mac", in any case, gets the AWT FileDialog; every other
            // system gets JFileChooser.
            val selectedFile = if (System.getProperty("os.name").contains("Mac", ignoreCase = true)) {
                // Use native Mac file dialog
                val fileDialog = FileDialog(null as Frame?, "Select Audio File", FileDialog.LOAD)
                // The LOAD dialog blocks until closed; file stays null when the user cancels.
                fileDialog.isVisible = true
                
                // The Mac dialog sets no extension filter, so the check further down is the only
                // type check on that path.
                if (fileDialog.file != null) {
                    File(fileDialog.directory, fileDialog.file)
                } else null
            } else {
                // Use Swing JFileChooser for other platforms
                val fileChooser = JFileChooser().apply {
                    dialogTitle = "Select Audio File"
                    fileFilter = javax.swing.filechooser.FileNameExtensionFilter(
                        "Audio files (*.wav, *.mp3, *.m4a, *.aac, *.ogg)",
                        "wav", "mp3", "m4a", "aac", "ogg"
                    )
                }
                
                val result = fileChooser.showOpenDialog(null)
                if (result == JFileChooser.APPROVE_OPTION) {
                    fileChooser.selectedFile
                } else null
            }
            
            if (selectedFile != null) {
                val pickedFile = PickedFile(
                    name = selectedFile.name,
                    path = selectedFile.absolutePath,
                    mimeType = Files.probeContentType(selectedFile.toPath()),
                    size = selectedFile.length(),
                    duration = -1.0 // Will be calculated later
                )
                
                // Duration is read only for accepted files, so a rejected file never reaches the
                // decoder.
                if (isValidAudioFile(pickedFile)) {
                    val duration = getAudioDuration(selectedFile.absolutePath)
                    Result.success(pickedFile.copy(duration = duration))
                } else {
                    Result.failure(Exception("Invalid audio file type"))
                }
            } else {
                // Success with null lets callers tell a cancel apart from a failure.
                Result.success(null) // User cancelled
            }
        } catch (e: Exception) {
            Napier.e("FilePickerManager: pickAudioFile error", e)
            Result.failure(e)
        }
    }
    
    fun isValidAudioFile(file: PickedFile): Boolean {
        val validExtensions = setOf("wav", "mp3", "m4a", "aac", "ogg", "flac")
        // A name without a dot yields the whole name, e.g. "track" stays "track" and is rejected,
        // while "Song.MP3" gives "mp3" and passes.
        val fileExtension = file.name.substringAfterLast('.').lowercase()
        return fileExtension in validExtensions
    }

    internal suspend fun getAudioDuration(filePath: String): Double = withContext(Dispatchers.IO) {
        AudioFileDuration.seconds(File(filePath))
    }

    suspend fun copyFileToRecordingsDirectory(
        pickedFile: PickedFile,
        destinationFileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Get the current user ID to create user-specific folder
            val userId = UserSession.userId ?: throw Exception("User not logged in")
            
            // Create user-specific directory for recordings
            val zenteTroDir = File(System.getProperty("user.home"), "ZenteTro/recordings")
            val userRecordingsDir = File(zenteTroDir, userId)
            // The mkdirs result is ignored; a folder that already exists is fine.
            userRecordingsDir.mkdirs()
            
            val sourceFileObj = File(pickedFile.path)
            val destinationFile = File(userRecordingsDir, destinationFileName)
            
            // With no copy options, an existing destination file throws and the call returns a
            // failure.
            Files.copy(sourceFileObj.toPath(), destinationFile.toPath())
            Result.success(destinationFile.absolutePath)
        } catch (e: Exception) {
            Napier.e("FilePickerManager: copyFileToRecordingsDirectory error", e)
            Result.failure(e)
        }
    }
}
