/*
 * Renders the invite-code form as a Voyager screen whose state and logic live in an
 * EnterInviteCodeViewModel obtained from Koin. Typing, submitting and the switch-team dialog
 * buttons all go one way as setEvent calls. The collected uiState comes back the other way and
 * drives the field text, its error, the button's enabled state and spinner, and whether the dialog
 * shows. One-shot effects are collected by EnterInviteCodeScreenContentClosure1x1 inside a
 * LaunchedEffect keyed on Unit. That closure is handed the snackbar host, the resolved success
 * template and the navigator. The screen view is tracked at the end of every composition.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.collectAsState
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.org_enter_invite_label
import zentetro.composeapp.generated.resources.org_enter_invite_submit
import zentetro.composeapp.generated.resources.org_enter_invite_subtitle
import zentetro.composeapp.generated.resources.org_enter_invite_success
import zentetro.composeapp.generated.resources.org_enter_invite_title
import zentetro.composeapp.generated.resources.org_switch_body
import zentetro.composeapp.generated.resources.org_switch_confirm
import zentetro.composeapp.generated.resources.org_switch_title
import zentetro.composeapp.generated.resources.org_switch_title_unknown
import org.jetbrains.compose.resources.stringResource

/**
 * Pantalla para ingresar un código de invitación.
 *
 * [EnterInviteCodeViewModel] maneja el estado y la lógica; la pantalla solo renderiza el
 * formulario, el diálogo de confirmación de cambio de equipo y reacciona a los efectos.
 */
class EnterInviteCodeScreen : Screen {

    /**
     * Content builds the whole UI from one uiState snapshot per recomposition, and it holds no
     * form state of its own. Each user action goes through viewModel.setEvent, and the view
     * model's reply comes back as a new uiState that redraws the screen.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    override fun Content() {
        // koinScreenModel ties the view model to this Screen, so it survives recomposition and the
        // effect closure below always talks to the same instance.
        val viewModel: EnterInviteCodeViewModel = koinScreenModel<EnterInviteCodeViewModel>()
        // The by delegate reads the StateFlow's latest value, so any new state emitted by the view
        // model triggers a recomposition.
        val uiState by viewModel.uiState.collectAsState()
        // The navigator is captured here, in composition, so that the effect closure can navigate
        // without reading a CompositionLocal itself.
        val navigator = LocalAppNavigator.current

        // Host de los mensajes del SnackbarHost (se monta en el Scaffold).
        val snackbarHostState = remember { SnackbarHostState() }
        // Resuelto en el composition scope (NO dentro del LaunchedEffect) porque stringResource
        // es composable.
        val successTemplate = stringResource(Res.string.org_enter_invite_success)

        // Efectos UI de un solo disparo emitidos por el VM.
        LaunchedEffect(
            Unit,
            EnterInviteCodeScreenContentClosure1x1(viewModel, snackbarHostState, successTemplate, navigator),
        )

        // The form takes its theme from LocalAppTheme, while the switch dialog further down is
        // composed outside this block.
        ZenteTroTheme(LocalAppTheme.current) {
            // With contentWindowInsets set to zero, the padding handed to the content covers only
            // the top bar and snackbar slots, not the system bars.
            Scaffold(
                topBar = {
                    ZenteTroTopAppBar(
                        hasBackNavigation = true,
                        title = { Text(stringResource(Res.string.org_enter_invite_title)) },
                    )
                },
                snackbarHost = { SnackbarHost(snackbarHostState) },
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { padding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding)
                        .padding(horizontal = 24.dp, vertical = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // This is a static explanatory subtitle that does not depend on uiState.
                    Text(
                        text = stringResource(Res.string.org_enter_invite_subtitle),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Spacer(Modifier.height(16.dp))

                    // The field is fully controlled: each keystroke sends OnCodeChange, and the
                    // visible text changes only once the view model publishes a new code. Any
                    // normalisation the view model applies is therefore what the user sees.
                    OutlinedTextField(
                        value = uiState.code,
                        onValueChange = { viewModel.setEvent(EnterInviteCodeContract.Event.OnCodeChange(it)) },
                        modifier = Modifier.fillMaxWidth().replayMask(),
                        singleLine = true,
                        label = { Text(stringResource(Res.string.org_enter_invite_label)) },
                        // Código en monoespaciado y tamaño grande.
                        textStyle = MaterialTheme.typography.titleLarge.copy(
                            fontFamily = FontFamily.Monospace,
                            fontSize = 22.sp,
                        ),
                        isError = uiState.errorMessage != null,
                        // Los mensajes de error se muestran bajo el campo, no en un Snackbar.
                        supportingText = { uiState.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) } },
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    )

                    // A larger gap separates the input from the submit action than the 16dp gap
                    // above the field.
                    Spacer(Modifier.height(24.dp))

                    // The button is enabled only when canSubmit is true and no submit is in
                    // flight. For example, canSubmit=true with isSubmitting=true leaves it
                    // disabled, which blocks a second OnSubmit while the first is pending.
                    Button(
                        onClick = { viewModel.setEvent(EnterInviteCodeContract.Event.OnSubmit) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = uiState.canSubmit && !uiState.isSubmitting,
                    ) {
                        // While submitting, the spinner takes the label's place inside the button,
                        // and the 20dp height stops the button from growing during the request.
                        if (uiState.isSubmitting) {
                            AppCircularProgressIndicator(
                                modifier = Modifier.height(20.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                            )
                        } else {
                            // The label returns as soon as isSubmitting goes back to false.
                            Text(stringResource(Res.string.org_enter_invite_submit))
                        }
                    }
                }
            }
        }


        // Confirmación de cambio de equipo de trabajo.
        val switchPrompt = uiState.switchPrompt
        // The prompt dialog is drawn outside ZenteTroTheme and the Scaffold, so it shows whenever
        // switchPrompt is non-null, over the form. Cancel and outside-dismiss both send
        // DismissSwitchTeam, so either way the view model is told to clear the prompt.
        if (switchPrompt != null) {
            // When the invite's team name is null, an empty string is substituted, so the title
            // still formats but with a blank target segment.
            val targetTeam = switchPrompt.inviteTeamName ?: ""
            // The template is chosen by whether a current team is known. With current "A" and
            // target "B", org_switch_title gets both names; with no current team, only "B" goes
            // into org_switch_title_unknown.
            val switchTitle = if (switchPrompt.currentTeamName != null) {
                stringResource(Res.string.org_switch_title, switchPrompt.currentTeamName, targetTeam)
            } else {
                // Sin equipo de trabajo actual.
                stringResource(Res.string.org_switch_title_unknown, targetTeam)
            }
            // Only the confirm action is marked primary, and it sends ConfirmSwitchTeam. The
            // testTag lets UI tests find the dialog.
            AppAlert(
                title = switchTitle,
                actions = listOf(
                    AlertAction(
                        label = stringResource(Res.string.cancel),
                        style = AlertActionStyle.Cancel,
                        onClick = { viewModel.setEvent(EnterInviteCodeContract.Event.DismissSwitchTeam) },
                    ),
                    AlertAction(
                        label = stringResource(Res.string.org_switch_confirm),
                        isPrimary = true,
                        onClick = { viewModel.setEvent(EnterInviteCodeContract.Event.ConfirmSwitchTeam) },
                    ),
                ),
                onDismiss = { viewModel.setEvent(EnterInviteCodeContract.Event.DismissSwitchTeam) },
                message = stringResource(Res.string.org_switch_body),
                testTag = "org_switch_alert",
            )
        }

        // Tracking is called unconditionally on every composition, after the dialog logic, with
        // the fixed name "EnterInviteCodeScreen".
        TrackScreenViewEvent("EnterInviteCodeScreen")
    }
}
