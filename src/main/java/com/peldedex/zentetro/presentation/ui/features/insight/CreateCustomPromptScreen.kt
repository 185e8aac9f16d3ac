/*
 * Shows a form for writing a custom prompt with a title and body, then stores it through
 * CustomPromptRepository. Content keeps the form in remembered Compose state and puts a Save
 * action in the top bar. That action launches savePrompt in the screen's coroutine scope, which
 * raises the saving flag, stores the trimmed fields, shows a snackbar and then pops the navigator.
 * requestInitialFocus runs once on first composition to focus the title field. Length limits are
 * enforced in the fields' onValueChange handlers, and both fields are disabled while a save is
 * running.
 */
package com.peldedex.zentetro.presentation.ui.features.insight

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.currentOrThrow

import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.create_custom_prompt_title
import zentetro.composeapp.generated.resources.custom_prompt_saved
import zentetro.composeapp.generated.resources.custom_prompt_text_label
import zentetro.composeapp.generated.resources.custom_prompt_title_label
import zentetro.composeapp.generated.resources.save

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * Voyager screen with no constructor arguments; everything it needs comes from composition locals
 * and Koin at composition time.
 */
class CreateCustomPromptScreen : Screen {

    @Composable
    override fun Content() {
        // Throws if no navigator is provided through LocalAppNavigator, so this screen must be
        // shown inside that navigator.
        val navigator = LocalAppNavigator.currentOrThrow
        // Resolved from Koin on each composition of Content, so the repository's lifetime is
        // decided by its Koin binding.
        val customPromptRepository: CustomPromptRepository = koinInject()

        // Plain remember keeps these values across recompositions but not when the composition is
        // recreated.
        var title by remember { mutableStateOf("") }
        var promptText by remember { mutableStateOf("") }
        var isSaving by remember { mutableStateOf(false) }
        val focusRequester = remember { FocusRequester() }
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        // Resolved here because stringResource is composable and cannot be called inside the
        // launched coroutine.
        val successMessage = stringResource(Res.string.custom_prompt_saved)

        // Whitespace-only input counts as empty: a title of "   " is blank, so Save stays disabled
        // until both fields hold visible text.
        val canSave = title.isNotBlank() && promptText.isNotBlank() && !isSaving

        // The Unit key makes this effect start only once, when Content first enters composition.
        LaunchedEffect(Unit) {
            requestInitialFocus(focusRequester)
        }

        Scaffold(
            topBar = {
                ZenteTroTopAppBar(
                    hasBackNavigation = true,
                    handleBackClick = { navigator.pop() },
                    actions = {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    // The button disables itself through canSave only after
                                    // recomposition, so isSaving is also passed to savePrompt;
                                    // setSaving writes back into the screen's state so a quick
                                    // second tap sees true and returns.
                                    savePrompt(
                                        customPromptRepository = customPromptRepository,
                                        title = title,
                                        promptText = promptText,
                                        isSaving = isSaving,
                                        setSaving = { isSaving = it },
                                        snackbarHostState = snackbarHostState,
                                        successMessage = successMessage,
                                        onComplete = { navigator.pop() }
                                    )
                                }
                            },
                            enabled = canSave
                        ) {
                            // Text is referenced by its full name here because it is not imported
                            // in this file.
                            androidx.compose.material3.Text(
                                text = stringResource(Res.string.save),
                                style = MaterialTheme.typography.labelLarge
                            )
                        }
                    },
                    title = {
                        androidx.compose.material3.Text(
                            text = stringResource(Res.string.create_custom_prompt_title),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .windowInsetsPadding(WindowInsets.ime)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 16.dp)
            ) {
                // An edit that would exceed 100 characters is rejected whole, not truncated: a
                // 98-character title plus a 5-character paste gives 103, so the title stays at 98.
                androidx.compose.material3.OutlinedTextField(
                    value = title,
                    onValueChange = { if (it.length <= 100) title = it },
                    modifier = Modifier
                        .replayMask()
                        .fillMaxWidth()
                        .focusRequester(focusRequester),
                    label = { androidx.compose.material3.Text(stringResource(Res.string.custom_prompt_title_label)) },
                    enabled = !isSaving,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    singleLine = true
                )
                // Counter for the title, read from the same state, so it shows at most 100/100.
                androidx.compose.material3.Text(
                    text = "${title.length}/100",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 4.dp)
                )

                // Spacing between the title counter and the prompt field.
                Spacer(modifier = Modifier.height(16.dp))

                // Same whole-edit rejection as the title, with a 2000-character limit; the field
                // grows from 6 to 12 lines and scrolls inside itself after that.
                androidx.compose.material3.OutlinedTextField(
                    value = promptText,
                    onValueChange = { if (it.length <= 2000) promptText = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .replayMask(),
                    label = { androidx.compose.material3.Text(stringResource(Res.string.custom_prompt_text_label)) },
                    enabled = !isSaving,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
                    singleLine = false,
                    minLines = 6,
                    maxLines = 12
                )
                // Counter for the prompt body, capped at 2000/2000 by the field's length check.
                androidx.compose.material3.Text(
                    text = "${promptText.length}/2000",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 4.dp)
                )
            }
        }

        // Called on every composition of Content with a fixed screen name.
        TrackScreenViewEvent("CreateCustomPromptScreen")
    }
}

/** Gives the title field focus once the screen has settled. */
private suspend fun requestInitialFocus(focusRequester: FocusRequester) {
    // The scope is built from the caller's context, so its job is the LaunchedEffect's job and is
    // cancelled when the effect leaves composition.
    CreateCustomPromptScreenContentClosure1x1(focusRequester).invoke(CoroutineScope(currentCoroutineContext()))
}

/**
 * Stores the prompt with both fields trimmed, confirms it and closes the screen. A tap while a
 * save runs ([isSaving]) is dropped.
 */
private suspend fun savePrompt(
    customPromptRepository: CustomPromptRepository,
    title: String,
    promptText: String,
    isSaving: Boolean,
    setSaving: (Boolean) -> Unit,
    snackbarHostState: SnackbarHostState,
    successMessage: String,
    onComplete: () -> Unit,
) {
    // Reads the flag passed in at tap time; a true value means an earlier tap already started this
    // sequence.
    if (isSaving) return
    // Set before the first suspension point, so a tap that arrives while the repository call is
    // suspended is turned away by the check above.
    setSaving(true)
    // Only the stored copies are trimmed; with the limits applied before trimming, a saved title
    // can be shorter than 100 characters but never longer. If this call throws, the snackbar and
    // navigation below do not run.
    customPromptRepository.savePrompt(title.trim(), promptText.trim())
    // showSnackbar suspends until the message is dismissed or times out, so the screen stays open
    // and its fields stay disabled until then.
    snackbarHostState.showSnackbar(successMessage)
    // Runs last, after the confirmation is gone; in Content this pops the navigator back to the
    // previous screen.
    onComplete()
}
