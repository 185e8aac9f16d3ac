/*
 * Turns each effect from the Ask view model into a UI action: copying text, pushing the transcript
 * screen, opening the paywall, posting a message or starting voice input. invoke collects the
 * effects and passes each to handle; message lookups suspend, so handle launches them on the
 * stored scope.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import cafe.adriel.voyager.navigator.Navigator

import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyToClipboard
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.getString

internal class AskScreenContentClosure2x1(
    private val viewModel: AskViewModel,
    private val navigator: Navigator,
    private val scope: CoroutineScope,
    private val copyToClipboard: CopyToClipboard,
    private val latestLauncher: State<(() -> Unit)?>,
    private val confirmation: CopyConfirmationController?,
    private val showPaywall: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Because handle never suspends, each effect is handled before the next is collected.
        viewModel.uiEffect.collect { effect -> handle(effect) }
    }

    private fun handle(effect: AskContract.Effect) {
        when (effect) {
            is AskContract.Effect.CopyToClipboard -> copyToClipboard.copy(effect.text)
            is AskContract.Effect.OpenNote -> navigator.push(TranscriptScreen(effect.recordingId))
            AskContract.Effect.OpenPaywall -> {
                showPaywall.value = true
            }

            is AskContract.Effect.ShowMessage -> scope.launch {
                // If confirmation is null, the safe call skips the string lookup and the message
                // is dropped.
                confirmation?.post(getString(effect.msg))
            }

            is AskContract.Effect.NoteMissing -> scope.launch {
                confirmation?.post(getString(effect.msg))
            }

            // Reads the state when the effect arrives, so the latest launcher runs, or nothing if
            // none is set.
            AskContract.Effect.StartVoice -> latestLauncher.value?.invoke()
            AskContract.Effect.ShowCopied -> Unit
        }
    }
}
