/*
 * Saves edits to an existing prompt: sets isSaving, updates the prompt with id screen.promptId
 * using the trimmed title and text, shows updatedMessage, then pops the navigator. The steps run
 * in order in one coroutine, so each waits for the one before it.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import kotlinx.coroutines.CoroutineScope

internal class EditCustomPromptScreenContentClosure2x2x2x1x1(
    private val customPromptRepository: CustomPromptRepository,
    private val screen: EditCustomPromptScreen,
    private val snackbarHostState: SnackbarHostState,
    private val updatedMessage: String,
    private val navigator: Navigator,
    private val isSaving: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val promptText: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isSaving.value = true
        // Both fields are trimmed before the update, e.g. "Notes " becomes "Notes".
        customPromptRepository.updatePrompt(
            screen.promptId,
            title.value.trim(),
            promptText.value.trim()
        )
        snackbarHostState.showSnackbar(updatedMessage)
        // Pops only after the snackbar call returns.
        navigator.pop()
    }
}
