/*
 * Runs a debug tips action, logs ordinary exceptions instead of failing, then waits 200 ms and
 * copies the overlay host's current debug state into the settings state, whether or not the action
 * succeeded.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SettingsViewModelDebugTipsClosure(
    private val block: suspend () -> Unit,
    private val viewModel: SettingsViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            block()
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working; otherwise the general catch below
            // would swallow it.
            throw e
        } catch (e: Exception) {
            Napier.w("Debug tips action failed: ${e.message}")
        }
        delay(200)
        viewModel.setState {
            copy(
                debugTipsState = viewModel.overlayHostBridge.debugState()
            )
        }
    }
}
