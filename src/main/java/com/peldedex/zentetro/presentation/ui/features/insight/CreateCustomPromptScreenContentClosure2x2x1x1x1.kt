/*
 * Saves a new custom prompt: sets isSaving, stores the trimmed title and text through the
 * repository, shows savedMessage, then pops the navigator. showSnackbar suspends until the
 * snackbar is dismissed, so the screen stays open until then.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import kotlinx.coroutines.CoroutineScope

internal class CreateCustomPromptScreenContentClosure2x2x1x1x1(
    private val customPromptRepository: CustomPromptRepository,
    private val snackbarHostState: SnackbarHostState,
    private val savedMessage: String,
    private val navigator: Navigator,
    private val isSaving: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val promptText: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isSaving.value = true
        // Whitespace at both ends is dropped, e.g. " Recap " is saved as "Recap".
        customPromptRepository.savePrompt(title.value.trim(), promptText.value.trim())
        snackbarHostState.showSnackbar(savedMessage)
        navigator.pop()
    }
}
