package com.peldedex.zentetro.presentation.ui.features.calendar

import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.platform.UriHandler
import com.peldedex.zentetro.navigation.AppDeeplinkHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// Drain one-shot UI effects: launch the OAuth browser or show a snackbar.
internal class CalendarEffectCollector(
    private val viewModel: CalendarViewModel,
    private val oauthScope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
    private val uriHandler: UriHandler,
    private val deeplinkHelper: AppDeeplinkHelper,
) : FlowCollector<CalendarContract.Effect> {
    override suspend fun emit(value: CalendarContract.Effect) {
        when (value) {
            is CalendarContract.Effect.LaunchOAuthBrowser -> {
                // Notify the view model that the OAuth browser is being opened.
                viewModel.setEvent(CalendarContract.Event.OnOAuthBrowserOpened)
                // Launched in oauthScope rather than awaited, so a long auth session does not
                // block draining later effects.
                oauthScope.launch { launchOAuthBrowser(value, uriHandler, deeplinkHelper) }
            }
            is CalendarContract.Effect.ShowSnack -> snackbarHostState.showSnackbar(value.message)
        }
    }
}
