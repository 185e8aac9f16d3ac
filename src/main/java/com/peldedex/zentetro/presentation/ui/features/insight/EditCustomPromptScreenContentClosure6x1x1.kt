/*
 * Deletes the prompt with id screen.promptId: sets isDeleting, waits for the repository delete,
 * then pops the navigator, with no message shown.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import kotlinx.coroutines.CoroutineScope

internal class EditCustomPromptScreenContentClosure6x1x1(
    private val customPromptRepository: CustomPromptRepository,
    private val screen: EditCustomPromptScreen,
    private val navigator: Navigator,
    private val isDeleting: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        isDeleting.value = true
        customPromptRepository.deletePrompt(screen.promptId)
        // Reached only after deletePrompt returns; if it throws, navigation does not happen.
        navigator.pop()
    }
}
