package com.peldedex.zentetro.platform.fileshare

import com.peldedex.zentetro.platform.filepicker.PickedFile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Desktop file sharing receiver implementation.
 * File sharing is not supported on desktop.
 */
class FileShareReceiver {
    /**
     * Holds null on desktop, since nothing here ever assigns a file.
     */
    private val _sharedFile = MutableStateFlow<PickedFile?>(null)
    val sharedFile: StateFlow<PickedFile?> = _sharedFile.asStateFlow()

    private val _shareError = MutableStateFlow<String?>(null)
    val shareError: StateFlow<String?> = _shareError.asStateFlow()

    /**
     * Process a shared file - always fails on desktop.
     */
    suspend fun processSharedFile(file: PickedFile): Result<String> {
        // Never touches either flow, so sharedFile and shareError stay null unless cleared to null
        // again.
        return Result.failure(NotImplementedError("File sharing is not implemented for desktop platform"))
    }

    /**
     * Clears the shared file state
     */
    fun clearSharedFile() {
        // Only ever writes null, so callers can run it without checking the current value.
        _sharedFile.value = null
    }

    /**
     * Clears any share error
     */
    fun clearShareError() {
        _shareError.value = null
    }
}
