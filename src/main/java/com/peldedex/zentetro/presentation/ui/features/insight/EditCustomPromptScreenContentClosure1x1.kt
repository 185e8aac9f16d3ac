/*
 * Loads the prompt with id screen.promptId and copies its title and text into both the editable
 * states and the original states, so the two pairs start equal. isLoading is cleared once the
 * lookup finishes.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import androidx.compose.runtime.MutableState
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import kotlinx.coroutines.CoroutineScope

internal class EditCustomPromptScreenContentClosure1x1(
    private val customPromptRepository: CustomPromptRepository,
    private val screen: EditCustomPromptScreen,
    private val title: MutableState<String>,
    private val promptText: MutableState<String>,
    private val originalTitle: MutableState<String>,
    private val originalPromptText: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val prompt = customPromptRepository.getPromptById(screen.promptId)
        // If no prompt has that id, all four text states keep their prior values.
        if (prompt != null) {
            title.value = prompt.title
            promptText.value = prompt.promptText
            originalTitle.value = prompt.title
            originalPromptText.value = prompt.promptText
        }
        // Runs whether or not a prompt was found, so loading always ends after the lookup returns.
        isLoading.value = false
    }
}
