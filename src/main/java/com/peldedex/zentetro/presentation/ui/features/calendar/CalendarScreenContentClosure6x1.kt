/*
 * Forwards the view model's one-shot effects to a CalendarEffectCollector, which either starts the
 * OAuth flow in oauthScope or shows a snackbar.
 */
package com.peldedex.zentetro.presentation.ui.features.calendar

import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.UriHandler
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import kotlinx.coroutines.CoroutineScope

// Collects viewModel.uiEffect -> LaunchOAuthBrowser / ShowSnack.
internal class CalendarScreenContentClosure6x1(
    private val viewModel: CalendarViewModel,
    private val oauthScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val uriHandler: UriHandler,
    private val deeplinkHelper: AppDeeplinkHelper,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A snackbar effect holds up this collection until showSnackbar returns. An OAuth launch
        // is started in oauthScope instead, so it does not delay later effects.
        viewModel.uiEffect.collect(
            CalendarEffectCollector(viewModel, oauthScope, snackbarHostState, uriHandler, deeplinkHelper),
        )
    }
}
