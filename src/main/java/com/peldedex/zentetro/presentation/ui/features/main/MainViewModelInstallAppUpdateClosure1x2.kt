/*
 * Runs as a coroutine body that checks a downloaded update file against an expected checksum and
 * then hands the file to the app updater to install. A null checksum skips the check. A failed
 * check clears the download progress, completion flag and file path in the view model's state and
 * sets an error message.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The state write on a failed checksum is done on the main dispatcher.
internal class MainViewModelInstallAppUpdateClosure1x2(
    private val checksum: String?,
    private val viewModel: MainViewModel,
    private val filePath: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (checksum != null) {
            val isValid = viewModel.appUpdater.verifyChecksum(filePath, checksum)
            if (!isValid) {
                withContext(Dispatchers.Main) {
                    viewModel.setState {
                        copy(
                            appUpdateDownloadProgress = null,
                            appUpdateDownloadComplete = false,
                            appUpdateError = "Checksum verification failed. Please try downloading again.",
                            appUpdateFilePath = null,
                        )
                    }
                }
                // Returning here keeps installUpdate from running on a file that failed
                // verification.
                return
            }
        }
        viewModel.appUpdater.installUpdate(filePath)
    }
}
