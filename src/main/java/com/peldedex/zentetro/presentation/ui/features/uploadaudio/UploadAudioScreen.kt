/*
 * Shows the audio import screen and connects its Compose UI to UploadAudioViewModel. The view
 * model's state flow drives what is drawn. Every user action becomes an UploadAudioContract event,
 * and upload also marks the navigator-wide GlobalViewModel. The upgrade dialog and the full-screen
 * paywall are drawn on top of the content only while their state fields are set.
 */
package com.peldedex.zentetro.presentation.ui.features.uploadaudio

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.UpgradePromptDialog
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.paywall.PlatformPaywallScreen
import org.koin.core.parameter.parametersOf

// Not a data class: the slide transition skips a pushed screen equal to the shown one.
class UploadAudioScreen(val fileIntoFolderId: Long? = null) : Screen {

    // A key per instance: a later import screen gets its own view model, not the finished one.
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.currentOrThrow
        // Scoped to the navigator, so this GlobalViewModel instance is shared with the other
        // screens of that navigator, unlike the screen-scoped model below.
        val globalViewModel = navigator.koinNavigatorScreenModel<GlobalViewModel>()
        val viewModel = koinScreenModel<UploadAudioViewModel> {
            // The folder id is handed to the view model's Koin definition as given, null included.
            parametersOf(fileIntoFolderId)
        }
        // Each new state emitted by the view model recomposes everything below.
        val state by viewModel.uiState.collectAsState()
        val analyticsHelper = LocalAnalyticsHelper.current

        // Keyed on Unit, so this block starts once when the screen enters composition and is not
        // restarted on recomposition.
        LaunchedEffect(Unit, UploadAudioScreenContentClosure1x1(viewModel, navigator))

        // Select and upload log their button click before sending the event. Upload sets
        // importingNewRecording before UploadFile is sent, so the global model already has the
        // flag when the upload starts.
        UploadAudioScreenContent(
            state = state,
            onNavigateBack = { viewModel.setEvent(UploadAudioContract.Event.NavigateBack) },
            onSelectAudioFile = {
                analyticsHelper.logButtonClicked("upload_audio_select_file")
                viewModel.setEvent(UploadAudioContract.Event.SelectAudioFile)
            },
            onUploadFile = {
                analyticsHelper.logButtonClicked("upload_audio_transcribe")
                globalViewModel.importingNewRecording = true
                viewModel.setEvent(UploadAudioContract.Event.UploadFile)
            },
            onDismissError = { viewModel.setEvent(UploadAudioContract.Event.DismissError) },
            onDismissPermissionDialog = { viewModel.setEvent(UploadAudioContract.Event.DismissPermissionDialog) },
            onRequestAudioPermission = { viewModel.setEvent(UploadAudioContract.Event.RequestMediaPermission) },
            onDismissSubscriptionDialog = { viewModel.setEvent(UploadAudioContract.Event.DismissSubscriptionDialog) },
            onSubscribeFromDialog = { viewModel.setEvent(UploadAudioContract.Event.SubscribeFromDialog) }
        )

        // Upgrade prompt when feature access is restricted
        state.featureAccessResult?.let { access ->
            UpgradePromptDialog(
                result = access,
                onUpgrade = {
                    viewModel.setEvent(UploadAudioContract.Event.DismissUpgradePrompt)
                    globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
                },
                onDismiss = { viewModel.setEvent(UploadAudioContract.Event.DismissUpgradePrompt) },
                surface = "import"
            )
        }

        // Full-screen paywall
        if (state.showPaywall) {
            // Drawn after the content and dialog, so it covers them. Dismissing only sends
            // HidePaywall, and the flag in state then removes it.
            PlatformPaywallScreen(
                hardPaywallDismissTimeoutSeconds = state.paywallDismissTimeout,
                onDismiss = { viewModel.setEvent(UploadAudioContract.Event.HidePaywall) }
            )
        }

        // Screen views are logged as "ImportAudioScreen", not under this class's name.
        TrackScreenViewEvent(screenName = "ImportAudioScreen")
    }
}
