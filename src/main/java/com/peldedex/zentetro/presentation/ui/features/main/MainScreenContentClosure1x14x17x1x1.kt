/*
 * Suspending block that shows the saved-offline message in the given snackbar host; showSnackbar
 * suspends until that snackbar is dismissed or times out.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class MainScreenContentClosure1x14x17x1x1(
    private val savedOfflineSnackbar: SnackbarHostState,
    private val savedOfflineMessage: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        savedOfflineSnackbar.showSnackbar(savedOfflineMessage)
    }
}
