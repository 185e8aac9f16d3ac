/*
 * Draws the onboarding flow as one screen whose top bar, body and bottom actions all switch on the
 * current step held in the view model's UI state. Nothing here edits that state directly: taps,
 * selections and back presses become OnboardingContract events passed to setEvent, and the state
 * the view model emits drives the next recomposition. The one value kept locally is whether the
 * setup step has reported completion, which decides when SETUP shows its continue button. Side
 * work runs in LaunchedEffect blocks: one restarted on each step change, one started once with the
 * navigator, and one driving the continue button's pulse scale.
 */
package com.peldedex.zentetro.presentation.ui.features.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnboardingProgressBar
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.AiPreferenceStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.LanguageStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.PainPointStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.SolutionStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.SummaryStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.UseCaseStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps.MultilingualStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps.PersonaStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps.PrivacyCaptureStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps.SetupStep
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.onboardingsteps.WelcomeStep
import com.peldedex.zentetro.presentation.ui.features.settings.component.LanguageSelectionDialog
import com.peldedex.zentetro.presentation.ui.theme.LocalAppTheme
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import com.peldedex.zentetro.presentation.ui.theme.medium
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.next
import zentetro.composeapp.generated.resources.onboarding_question_reason
import zentetro.composeapp.generated.resources.onboarding_setup_button
import zentetro.composeapp.generated.resources.onboarding_setup_subtitle_complete
import zentetro.composeapp.generated.resources.onboarding_setup_subtitle_progress
import zentetro.composeapp.generated.resources.onboarding_setup_title_complete
import zentetro.composeapp.generated.resources.onboarding_setup_title_progress
import zentetro.composeapp.generated.resources.onboarding_summary_continue
import zentetro.composeapp.generated.resources.onboarding_welcome_login_button
import zentetro.composeapp.generated.resources.onboarding_welcome_next_button
import org.jetbrains.compose.resources.stringResource
import org.koin.core.component.KoinComponent
import androidx.compose.runtime.Composable

/**
 * Voyager screen with no fields of its own; all UI and wiring are built inside Content, so every
 * instance behaves the same.
 */
class OnboardingScreen : Screen, KoinComponent {

    @Composable
    override fun Content() {
        // koinScreenModel resolves the view model through Koin and scopes it to this screen in
        // Voyager, so it survives recomposition and is the same instance for every callback below.
        val viewModel = koinScreenModel<OnboardingViewModel>()
        // The State holder is kept alongside the delegated value because the effects below are
        // handed the holder itself. That lets them read whatever state is current when they run,
        // instead of a value captured at composition time.
        val stateDelegate = viewModel.uiState.collectAsState()
        // Because state is a delegated property, every read calls getValue on the holder and sees
        // the latest UI state at that moment. This includes reads inside the click and back
        // lambdas.
        val state by stateDelegate
        // currentOrThrow fails composition when no navigator has been provided through
        // LocalAppNavigator, so this screen must be shown inside a host that supplies one.
        val appNavigator = LocalAppNavigator.currentOrThrow
        // Set only by the setup step's callback and remembered without keys, so it outlives step
        // changes. No code in this function resets it; the only other code given this holder is
        // the step-keyed effect below.
        val isSetupCompleteDelegate = remember { mutableStateOf(false) }
        var isSetupComplete by isSetupCompleteDelegate
        // Read once per composition to key the effect below; lambdas further down read
        // state.currentStep again so they see the step at the time they run.
        val currentStep = state.currentStep

        // Keyed on currentStep alone. A new closure instance is built on every recomposition, but
        // the effect only cancels and restarts when the step changes, e.g. from PERSONA to
        // USE_CASE. It receives the UI state and setup-flag holders, not snapshots of them.
        LaunchedEffect(currentStep, OnboardingScreenContentClosure1x1(stateDelegate, isSetupCompleteDelegate))

        // The Unit key makes this start once when Content enters composition and run until it
        // leaves. It is the only place the navigator obtained above is passed on.
        LaunchedEffect(Unit, OnboardingScreenContentClosure2x1(viewModel, appNavigator))

        // Enabled on every step, so system back is always intercepted. On WELCOME the press is
        // consumed and nothing happens; on any other step it becomes PreviousStep, the same event
        // as the top bar's back arrow.
        BackHandler(enabled = true) {
            if (state.currentStep != OnboardingContract.OnboardingStep.WELCOME) {
                viewModel.setEvent(OnboardingContract.Event.PreviousStep)
            }
        }

        // Dark mode is taken from LocalAppTheme, so onboarding follows the app-wide theme value
        // rather than anything in the onboarding state.
        ZenteTroTheme(
            darkTheme = LocalAppTheme.current
        ) {
            // Zero insets are passed to both the top bar and the Scaffold content, so no status or
            // navigation bar padding is added. The padding handed to the body then covers only the
            // top bar's own height.
            val insetsValues = WindowInsets(0, 0, 0, 0)
            Scaffold(
                topBar = {
                    if (state.currentStep != OnboardingContract.OnboardingStep.WELCOME) {
                        // The title slot is empty; the bar only hosts the back arrow, which sends
                        // PreviousStep.
                        CenterAlignedTopAppBar(
                            title = {

                            },
                            navigationIcon = {
                                IconButton(onClick = { viewModel.setEvent(OnboardingContract.Event.PreviousStep) }) {
                                    Icon(
                                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                        contentDescription = "Back"
                                    )
                                }
                            },
                            windowInsets = insetsValues
                            
                        )
                    }
                    // Add the progress bar only if not on welcome, solution, setup or summary
                    if (state.currentStep != OnboardingContract.OnboardingStep.WELCOME &&
                        state.currentStep != OnboardingContract.OnboardingStep.SOLUTION &&
                        state.currentStep != OnboardingContract.OnboardingStep.SETUP &&
                        state.currentStep != OnboardingContract.OnboardingStep.SUMMARY
                    ) {
                        // Of the steps handled below, this appears on PERSONA, USE_CASE,
                        // AI_PREFERENCE, PAIN_POINT, PRIVACY_CAPTURE, MULTILINGUAL and LANGUAGE.
                        // Only the step itself is passed in.
                        OnboardingProgressBar(currentStep = state.currentStep)
                    }
                },
                contentWindowInsets = insetsValues
            ) { padding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(padding),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // weight(1f) gives this column all the height left after the bottom section is
                    // measured. The bottom actions therefore stay pinned to the bottom edge while
                    // step content starts from the top.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Switch to render correct item based on current state
                        when (state.currentStep) {
                            OnboardingContract.OnboardingStep.WELCOME -> {
                                WelcomeStep()
                            }

                            OnboardingContract.OnboardingStep.PERSONA -> {
                                // The selection steps are controlled: each receives the chosen
                                // value from the UI state and reports a new choice as an event. A
                                // tap therefore shows as selected only once the view model's state
                                // carries it.
                                PersonaStep(
                                    selectedPersona = state.selectedPersona,
                                    onPersonaSelect = { viewModel.setEvent(OnboardingContract.Event.SelectPersona(it)) }
                                )
                            }

                            OnboardingContract.OnboardingStep.USE_CASE -> {
                                UseCaseStep(
                                    selectedUseCase = state.selectedUseCase,
                                    onUseCaseSelect = { viewModel.setEvent(OnboardingContract.Event.SelectUseCase(it)) }
                                )
                            }

                            OnboardingContract.OnboardingStep.AI_PREFERENCE -> {
                                AiPreferenceStep(
                                    selectedPreference = state.selectedAiPreference,
                                    onPreferenceSelect = {
                                        viewModel.setEvent(
                                            OnboardingContract.Event.SelectAiPreference(it)
                                        )
                                    }
                                )
                            }

                            OnboardingContract.OnboardingStep.PAIN_POINT -> {
                                PainPointStep(
                                    selectedPainPoint = state.selectedPainPoint,
                                    onPainPointSelect = {
                                        viewModel.setEvent(
                                            OnboardingContract.Event.SelectPainPoint(it)
                                        )
                                    }
                                )
                            }

                            OnboardingContract.OnboardingStep.SOLUTION -> {
                                SolutionStep()
                            }

                            OnboardingContract.OnboardingStep.PRIVACY_CAPTURE -> {
                                // The switch position comes from state.isAutoDeleteEnabled, and
                                // the callback's argument is forwarded unchanged inside
                                // ToggleAutoDelete.
                                PrivacyCaptureStep(
                                    isAutoDeleteEnabled = state.isAutoDeleteEnabled,
                                    onAutoDeleteToggle = {
                                        viewModel.setEvent(
                                            OnboardingContract.Event.ToggleAutoDelete(
                                                it
                                            )
                                        )
                                    }
                                )
                            }

                            OnboardingContract.OnboardingStep.MULTILINGUAL -> {
                                MultilingualStep()
                            }

                            OnboardingContract.OnboardingStep.LANGUAGE -> {
                                // Tapping the language row does not pick a language; it only sends
                                // ShowLanguageDialog. The dialog is drawn further down once the
                                // view model sets showLanguageDialog.
                                LanguageStep(
                                    selectedLanguageCode = state.selectedLanguageCode,
                                    onLanguageClicked = {
                                        viewModel.setEvent(OnboardingContract.Event.ShowLanguageDialog)
                                    }
                                )
                            }

                            OnboardingContract.OnboardingStep.SETUP -> {
                                // This is the one input kept locally instead of sent to the view
                                // model. The step's reported value is written to isSetupComplete,
                                // which decides below whether SETUP shows its heading and continue
                                // button.
                                SetupStep(onSetupComplete = { isSetupComplete = it })
                            }

                            OnboardingContract.OnboardingStep.SUMMARY -> {
                                // Receives the whole UI state, so it has access to every choice
                                // collected on earlier steps.
                                SummaryStep(state = state)
                            }
                        }

                        // Placed after the step content and outside the when, so visibility
                        // depends only on showLanguageDialog, not on the step. A choice sends
                        // SelectLanguage and dismissal sends DismissLanguageDialog; closing the
                        // dialog depends on the state the view model emits afterwards.
                        if (state.showLanguageDialog) {
                            LanguageSelectionDialog(
                                selectedLanguageCode = state.selectedLanguageCode,
                                onLanguageSelected = {
                                    viewModel.setEvent(OnboardingContract.Event.SelectLanguage(it))
                                },
                                onDismiss = {
                                    viewModel.setEvent(OnboardingContract.Event.DismissLanguageDialog)
                                }
                            )
                        }
                    }

                    // Bottom Section
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(medium),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        // Determine if we should show the CTA button
                        val showHelpText = remember { mutableStateOf(true) }
                        // Animates toward 1 or 0 over 800 ms with FastOutSlowInEasing whenever its
                        // target changes. The value is applied only on WELCOME, to both the
                        // continue button and the login link.
                        val buttonAlpha by androidx.compose.animation.core.animateFloatAsState(
                            targetValue = if (showHelpText.value) 1f else 0f,
                            animationSpec = androidx.compose.animation.core.tween(
                                durationMillis = 800,
                                easing = FastOutSlowInEasing
                            )
                        )
                        // Lists the steps that show the continue button. The four question steps,
                        // and SETUP until it reports completion, fall to the else branch and get
                        // explanatory text instead. For example, SETUP with isSetupComplete false
                        // shows progress text, and the same step switches to the button as soon as
                        // the callback sets the flag to true.
                        if (state.currentStep == OnboardingContract.OnboardingStep.WELCOME ||
                            state.currentStep == OnboardingContract.OnboardingStep.SOLUTION ||
                            state.currentStep == OnboardingContract.OnboardingStep.PRIVACY_CAPTURE ||
                            state.currentStep == OnboardingContract.OnboardingStep.MULTILINGUAL ||
                            state.currentStep == OnboardingContract.OnboardingStep.LANGUAGE ||
                            (state.currentStep == OnboardingContract.OnboardingStep.SETUP && isSetupComplete) ||
                            state.currentStep == OnboardingContract.OnboardingStep.SUMMARY
                        ) {
                            // Remembered inside this branch, so a fresh Animatable starting at 1
                            // is created each time the button re-enters composition after a step
                            // without it, e.g. moving from PAIN_POINT to SOLUTION.
                            val pulseScale = remember { Animatable(1f) }
                            // Restarts on every step change while the button is shown, and is
                            // given the Animatable and the state holder. Because the button's
                            // scale modifier reads pulseScale.value, whatever this block animates
                            // resizes the button and triggers recomposition as the value changes.
                            LaunchedEffect(
                                state.currentStep,
                                OnboardingScreenContentClosure4x2x1x2x1x1(pulseScale, stateDelegate)
                            )
                            // Repeats the SETUP part of the branch condition because the other
                            // button steps share this branch; only SETUP gets the completion
                            // heading above the button.
                            if (state.currentStep == OnboardingContract.OnboardingStep.SETUP && isSetupComplete) {
                                Column(
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 24.dp),
                                    verticalArrangement = Arrangement.spacedBy(16.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(
                                        text = stringResource(Res.string.onboarding_setup_title_complete),
                                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                                        textAlign = TextAlign.Center,
                                    )
                                    Text(
                                        text = stringResource(Res.string.onboarding_setup_subtitle_complete),
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                                Spacer(modifier = Modifier.height(16.dp))
                            }

                            // Scale comes from the pulse animation. Alpha uses the fade value on
                            // WELCOME and stays at 1 on every other step.
                            com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnBoardingNavigationButtonRightArrow(
                                modifier = Modifier
                                    .scale(pulseScale.value)
                                    .alpha(if (state.currentStep == OnboardingContract.OnboardingStep.WELCOME) buttonAlpha else 1f),
                                text = when (state.currentStep) {
                                    // WELCOME, SETUP and SUMMARY have their own labels. Every
                                    // other button step, e.g. LANGUAGE, falls back to the generic
                                    // next string.
                                    OnboardingContract.OnboardingStep.WELCOME -> stringResource(Res.string.onboarding_welcome_next_button)
                                    OnboardingContract.OnboardingStep.SETUP -> stringResource(Res.string.onboarding_setup_button)
                                    OnboardingContract.OnboardingStep.SUMMARY -> stringResource(Res.string.onboarding_summary_continue)
                                    else -> stringResource(Res.string.next)
                                },
                                onClick = {
                                    if (state.currentStep == OnboardingContract.OnboardingStep.SUMMARY) {
                                        // On SUMMARY the button sends NavigateToRegister instead
                                        // of NextStep, the same event as the WELCOME login link.
                                        // The step is read at click time through the delegate.
                                        viewModel.setEvent(OnboardingContract.Event.NavigateToRegister)
                                    } else {
                                        viewModel.setEvent(OnboardingContract.Event.NextStep)
                                    }
                                }
                            )
                        } else {
                            // During setup show the progress text, otherwise the question reason
                            if (state.currentStep == OnboardingContract.OnboardingStep.SETUP) {
                                // Shown while SETUP has not yet reported completion. Once
                                // isSetupComplete turns true, the branch above takes over with the
                                // completion heading and the button.
                                Column(
                                    modifier = Modifier.padding(24.dp),
                                    verticalArrangement = Arrangement.spacedBy(16.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(
                                        text = stringResource(Res.string.onboarding_setup_title_progress),
                                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                                        textAlign = TextAlign.Center,
                                    )
                                    Text(
                                        text = stringResource(Res.string.onboarding_setup_subtitle_progress),
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            } else {
                                // Reached only by PERSONA, USE_CASE, AI_PREFERENCE and PAIN_POINT,
                                // which all share this one explanatory string.
                                Text(
                                    text = stringResource(Res.string.onboarding_question_reason),
                                    style = MaterialTheme.typography.bodyLarge,
                                    textAlign = TextAlign.Center,
                                    modifier = Modifier.padding(16.dp)
                                )
                            }
                        }
                        // An extra action shown only on WELCOME, below the continue button. It
                        // shares buttonAlpha, so both fade together, and it sends
                        // NavigateToRegister rather than NextStep.
                        if (state.currentStep == OnboardingContract.OnboardingStep.WELCOME) {
                            Spacer(modifier = Modifier.height(8.dp))
                            TextButton(
                                onClick = {
                                    viewModel.setEvent(OnboardingContract.Event.NavigateToRegister)
                                },
                                modifier = Modifier.alpha(buttonAlpha)
                            ) {
                                Text(text = stringResource(Res.string.onboarding_welcome_login_button))
                            }
                        }
                    }
                }
            }
        }
        // Runs on each composition of Content, after and outside the themed content, with the
        // fixed screen name OnboardingScreen.
        com.peldedex.zentetro.analytics.TrackScreenViewEvent(screenName = "OnboardingScreen")
    }
}
