/*
 * Shows a Voyager screen for one piece of shared content. create() stores the content in the
 * companion and builds the screen, whose constructor copies it into the instance. Content() then
 * either runs a single effect with the navigator (no content) or builds the view models, collects
 * UI state, shows an upgrade prompt when needed, renders the themed content and logs the screen
 * view. pendingContent is not cleared, so calling ShareScreen() directly picks up the last content
 * given to create(), or null if there was none.
 */
package com.peldedex.zentetro.presentation.ui.features.share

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
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareContent
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import org.koin.core.parameter.parametersOf

class ShareScreen : Screen {

    /**
     * uniqueScreenKey is read once at construction, so each instance keeps its own distinct key.
     */
    override val key: String = uniqueScreenKey

    // Captured when the instance is built, so each screen keeps its own content.
    private val shareContent: ShareContent? = pendingContent

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.currentOrThrow
        // The content is bound to this instance, so a later create() does not replace it.
        val content = shareContent

        // Without content, only the navigator effect runs and neither view model is created.
        if (content == null) {
            LaunchedEffect(Unit, ShareScreenContentContentClosure1x1x1(navigator))
            return
        }

        // Scoped to the navigator, so other screens under it share this GlobalViewModel.
        val globalViewModel: GlobalViewModel = navigator.koinNavigatorScreenModel()

        // Koin receives the content as a parameter only when the model is first created for this
        // screen key; later recompositions reuse that model.
        val viewModel: ShareViewModel = koinScreenModel { parametersOf(content) }
        // The effect receives the State holder, not a snapshot, so it can read later values.
        val stateDelegate = viewModel.uiState.collectAsState()
        val state by stateDelegate
        val analyticsHelper = LocalAnalyticsHelper.current

        // Keyed on Unit, so state changes do not restart it.
        LaunchedEffect(Unit, ShareScreenContentClosure1x1(viewModel, analyticsHelper, stateDelegate))

        val featureAccessResult = state.featureAccessResult
        if (featureAccessResult != null) {
            // Both choices clear the prompt through DismissUpgradePrompt; upgrading also asks the
            // global model for the paywall.
            UpgradePromptDialog(
                result = featureAccessResult,
                onUpgrade = {
                    viewModel.setEvent(ShareContract.Event.DismissUpgradePrompt)
                    globalViewModel.setEvent(GlobalContract.Event.ShowNormalPaywall)
                },
                onDismiss = {
                    viewModel.setEvent(ShareContract.Event.DismissUpgradePrompt)
                },
            )
        }

        ZenteTroTheme(darkTheme = LocalAppTheme.current) {
            ShareScreenContent(
                state = state,
                onEvent = viewModel::setEvent
            )
        }

        TrackScreenViewEvent("ShareScreen")
    }

    companion object {
        // Handed from create() to the screen instance, which captures it when constructed.
        private var pendingContent: ShareContent? = null

        fun create(shareContent: ShareContent): ShareScreen {
            // This must be set before construction because the property initializer reads it then.
            pendingContent = shareContent
            return ShareScreen()
        }
    }
}
