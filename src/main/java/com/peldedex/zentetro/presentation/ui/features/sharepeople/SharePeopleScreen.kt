/*
 * Shows a "People" screen for one recording: the three constructor values become arguments for a
 * Koin-provided screen model, and that model's UI state is rendered in a themed scaffold with a
 * scrolling column. Content events go back to the model through a wrapper object. A one-time
 * effect links the model to the app navigator and the copy-confirmation controller.
 */
package com.peldedex.zentetro.presentation.ui.features.sharepeople

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import org.koin.core.parameter.parametersOf

/**
 * These values reach the screen model only through SharePeopleArgs, so a new field must also be
 * added there.
 */
data class SharePeopleScreen(
    val localRecordingId: Int,
    val recordingId: Long,
    val title: String,
) : Screen {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // koinScreenModel scopes the model to this screen so that it survives recomposition. The
        // parameters block supplies its constructor arguments.
        val screenModel =
            koinScreenModel<SharePeopleViewModel> {
                parametersOf(
                    SharePeopleArgs(
                        localRecordingId = localRecordingId,
                        recordingId = recordingId,
                        title = title,
                    ),
                )
            }
        // Recomposes whenever the model's state flow emits.
        val uiState by screenModel.uiState.collectAsState()
        val appNavigator = LocalAppNavigator.current
        val copyConfirmationController = LocalCopyConfirmationController.current

        // Because the key is Unit, this effect starts once when the screen enters composition and
        // is not restarted on recomposition. The model, navigator and controller it captures are
        // therefore the first ones seen.
        LaunchedEffect(Unit, SharePeopleScreenContentClosure1x1(screenModel, appNavigator, copyConfirmationController))

        ZenteTroTheme(LocalAppTheme.current) {
            Scaffold(
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
                topBar = {
                    ZenteTroTopAppBar(hasBackNavigation = true, title = { Text("People") })
                },
            ) { padding ->
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .padding(padding)
                            .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    SharePeopleContent(
                        state = uiState,
                        onEvent = SharePeopleScreenContentClosure2x1x1x1x1(screenModel),
                    )
                }
            }
        }

        // Reported on every composition of Content, under a fixed name.
        TrackScreenViewEvent(screenName = "SharePeopleScreen")
    }
}
