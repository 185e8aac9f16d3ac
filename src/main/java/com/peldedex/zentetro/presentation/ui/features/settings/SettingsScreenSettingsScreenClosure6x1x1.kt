/*
 * Handles general settings effects: navigation effects push the account, register or feedback
 * screen, and a tips reset shows a snackbar with a message fixed at construction. The snackbar is
 * started in the supplied scope rather than awaited inside emit. Material3 showSnackbar suspends
 * until the snackbar is dismissed, so awaiting it would hold up the collector. Error effects
 * produce no reaction here.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import androidx.compose.material3.SnackbarHostState

import cafe.adriel.voyager.navigator.Navigator

import com.peldedex.zentetro.presentation.ui.features.account.AccountScreen
import com.peldedex.zentetro.presentation.ui.features.feedback.FeedbackScreen
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class SettingsScreenSettingsScreenClosure6x1x1(
    private val navigator: Navigator,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val tipsResetMessage: String,
) : FlowCollector<SettingsContract.Effect> {
    override suspend fun emit(value: SettingsContract.Effect) {
        // Binding the subject to effect lets data-carrying variants such as NavigateToFeedback
        // read their fields after the is check.
        when (val effect = value) {
            SettingsContract.Effect.NavigateToAccount ->
                navigator.push(AccountScreen())

            // The register screen always receives the Settings entry point from this path.
            SettingsContract.Effect.NavigateToRegister ->
                navigator.push(RegisterScreen(RegisterContract.EntryPoint.Settings))

            is SettingsContract.Effect.NavigateToFeedback ->
                navigator.push(FeedbackScreen(effect.entry))

            SettingsContract.Effect.TipsReset -> {
                // Launching returns at once, so emit finishes and the collector can take the next
                // effect while the snackbar is still visible; the scope must stay active for the
                // snackbar to show.
                scope.launch { snackbarHostState.showSnackbar(tipsResetMessage) }
            }

            is SettingsContract.Effect.ShowError -> { }
        }
    }
}
