/*
 * Hosts the question-asking screen, which can be opened from home or from a folder, attached to an
 * existing thread, and told to start with voice input. Content turns the constructor values into
 * an origin and passes it, with the thread and voice flag, to a view model created for this
 * screen. A second view model is shared by everything on the same navigator. UI state flows down
 * into AskScreenContent, and user actions, including recognised speech, flow back through
 * setEvent. One boolean holder is handed to both effect blocks and to the dismiss callback, and it
 * decides whether the paywall is drawn over the content.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.koin.koinNavigatorScreenModel
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow

import com.peldedex.zentetro.domain.model.ask.AskOrigin
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.speech.rememberSpeechInputLauncher
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyToClipboard
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.paywall.PlatformPaywallScreen

import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_voice_prompt

import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf

/**
 * A non-null folderId selects a folder origin, and folderName is only used in that case. threadId
 * and startVoice go to the view model unchanged.
 */
data class AskScreen(
    val folderId: Long? = null,
    val folderName: String = "",
    val threadId: String? = null,
    val startVoice: Boolean = false,
) : Screen {

    /**
     * The key is freshly generated for each instance rather than derived from the fields, so two
     * equal AskScreen values still count as separate screens.
     */
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.currentOrThrow
        // This model is scoped to the navigator, so it is shared with other screens. The
        // AskViewModel below is scoped to this screen only.
        val globalViewModel = navigator.koinNavigatorScreenModel<GlobalViewModel>()
        // Recomputed only when folderId or folderName changes. For example, folderId 7 with name
        // "Work" gives Folder(7, "Work"), while a null folderId gives Home and the name is
        // ignored.
        val origin = remember(folderId, folderName) {
            if (folderId != null) AskOrigin.Folder(folderId, folderName) else AskOrigin.Home
        }
        val viewModel = koinScreenModel<AskViewModel> {
            parametersOf(origin, threadId, startVoice)
        }
        val state by viewModel.uiState.collectAsState()
        val copyToClipboard = LocalCopyToClipboard.current
        val confirmation = LocalCopyConfirmationController.current
        val scope = rememberCoroutineScope()
        // The holder object is kept, not just the delegated var, so the effect blocks can set it
        // from their coroutines.
        val showPaywallState = remember { mutableStateOf(false) }
        var showPaywall by showPaywallState
        // Keyed on the view model, so child composables receive the same callback instance on
        // every recomposition.
        val onEvent = remember(viewModel) { { e: AskContract.Event -> viewModel.setEvent(e) } }
        val voicePrompt = stringResource(Res.string.ask_voice_prompt)
        // May return null when the platform has no speech input. Recognised text is sent back as a
        // VoiceResult event.
        val launcher = rememberSpeechInputLauncher(voicePrompt) {
            onEvent(AskContract.Event.VoiceResult(it))
        }
        // The effect keyed on viewModel always reads the current launcher through this holder
        // without being restarted.
        val latestLauncher = rememberUpdatedState(launcher)

        // Keyed on Unit, so the global effect stream is collected once for the screen's lifetime;
        // either paywall effect from the shared navigator-level view model raises the overlay here.
        LaunchedEffect(Unit, block = AskScreenContentClosure1x1(globalViewModel, showPaywallState))

        // Effects from this view model: clipboard, opening a cited note, the paywall, messages and
        // voice start.
        LaunchedEffect(
            viewModel,
            block = AskScreenContentClosure2x1(
                viewModel, navigator, scope, copyToClipboard, latestLauncher, confirmation, showPaywallState,
            ),
        )

        // No button is built when there is no launcher. The icon has no accessibility label.
        val voiceInputAction: (@Composable () -> Unit)? = launcher?.let { launch ->
            @Composable {
                FilledTonalIconButton(onClick = launch, modifier = Modifier.size(48.dp)) {
                    Icon(Icons.Rounded.Mic, contentDescription = null)
                }
            }
        }

        AskScreenContent(
            // Voice input is only offered when this platform provides a launcher.
            state = state.copy(voiceAvailable = state.voiceAvailable && launcher != null),
            onEvent = onEvent,
            onBack = { navigator.pop() },
            voiceButton = voiceInputAction,
        )

        // Placed after the content so it draws on top. Dismissing it clears the same flag the
        // effects set.
        if (showPaywall) PlatformPaywallScreen(0L, onDismiss = { showPaywall = false })
    }
}
