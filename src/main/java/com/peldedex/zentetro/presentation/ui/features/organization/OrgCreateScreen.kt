/*
 * Renders a form for creating an organization, with one name field and a submit button, driven by
 * OrgCreateViewModel's uiState. User input goes out as OrgCreateContract events through setEvent.
 * The field text, error message, button enablement and spinner all come back from the collected
 * state. A LaunchedEffect, started once when Content enters composition, hands the view model and
 * the app navigator to OrgCreateScreenContentClosure1x1. A screen-view analytics call follows the
 * themed UI.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel

import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_create_name
import zentetro.composeapp.generated.resources.org_create_name_placeholder
import zentetro.composeapp.generated.resources.org_create_submit
import zentetro.composeapp.generated.resources.org_hub_create_title

import org.jetbrains.compose.resources.stringResource

class OrgCreateScreen : Screen {
    @Composable
    override fun Content() {
        // koinScreenModel resolves the view model through Koin, scoped to this screen, so the same
        // instance and its state are kept across recompositions.
        val viewModel = koinScreenModel<OrgCreateViewModel>()
        // Each new uiState emission triggers recomposition, and every control below reads from
        // this one snapshot.
        val state by viewModel.uiState.collectAsState()
        val navigator = LocalAppNavigator.current
        // Keyed on Unit, the block starts once when Content enters composition and is not
        // restarted by recomposition. It is cancelled when Content leaves composition.
        LaunchedEffect(Unit, OrgCreateScreenContentClosure1x1(viewModel, navigator))
        ZenteTroTheme(darkTheme = LocalAppTheme.current) {
            // Zero insets mean the Scaffold adds no system-bar padding; the only spacing is the
            // top bar (its back arrow is the way out on desktop) and the explicit 24dp around the content.
            Scaffold(
                topBar = { ZenteTroTopAppBar(hasBackNavigation = true, title = { Text(stringResource(Res.string.org_hub_create_title)) }) },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { padding ->
                Column(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .padding(padding)
                            .padding(horizontal = 24.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The field is controlled: typed text shows only after the view model puts it
                    // into state.name, so the view model decides what the name holds. isError and
                    // supportingText both follow errorMessage, so a null message clears the red
                    // outline and the text together.
                    OutlinedTextField(
                        value = state.name,
                        onValueChange = {
                            viewModel.setEvent(
                                OrgCreateContract.Event.OnNameChange(
                                    it,
                                ),
                            )
                        },
                        label = { Text(stringResource(Res.string.org_create_name)) },
                        placeholder = { Text(stringResource(Res.string.org_create_name_placeholder)) },
                        singleLine = true,
                        isError = state.errorMessage != null,
                        supportingText = {
                            state.errorMessage?.let { msg ->
                                Text(
                                    text = msg,
                                    color = MaterialTheme.colorScheme.error,
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth().replayMask(),
                    )

                    Spacer(Modifier.height(24.dp))

                    // The button is enabled only when canSubmit is true and no submit is running.
                    // For example, canSubmit true with isSubmitting true gives a disabled button,
                    // which stops a second OnSubmit while one is in flight.
                    Button(
                        onClick = { viewModel.setEvent(OrgCreateContract.Event.OnSubmit) },
                        enabled = state.canSubmit && !state.isSubmitting,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // While submitting, the 20dp spinner replaces the label inside the same
                        // button. It uses onPrimary so it contrasts with the button's primary
                        // fill.
                        if (state.isSubmitting) {
                            AppCircularProgressIndicator(
                                modifier = Modifier.height(20.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            Text(stringResource(Res.string.org_create_submit))
                        }
                    }
                }
            }
        }
        // This is called outside ZenteTroTheme, with a fixed screen name, on every composition of
        // Content. What it records is decided by TrackScreenViewEvent.
        TrackScreenViewEvent("OrgCreateScreen")
    }
}
