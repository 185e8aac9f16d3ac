package com.peldedex.zentetro.presentation.ui.features.writenote

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.uniqueScreenKey
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.mohamedrejeb.richeditor.model.rememberRichTextState
import com.mohamedrejeb.richeditor.ui.material3.RichTextEditor
import com.mohamedrejeb.richeditor.ui.material3.RichTextEditorDefaults
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.platform.AppLinearProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.paywall.PlatformPaywallScreen
import org.jetbrains.compose.resources.stringResource
import org.koin.core.parameter.parametersOf
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.back
import zentetro.composeapp.generated.resources.discard
import zentetro.composeapp.generated.resources.ok
import zentetro.composeapp.generated.resources.save
import zentetro.composeapp.generated.resources.unsaved_changes_message
import zentetro.composeapp.generated.resources.unsaved_changes_title

/**
 * Writes a new text note, or edits the text of the note [recordingId]. A new note is filed into
 * the folder [labelId] when one is given. Not a data class: the slide transition skips a pushed
 * screen equal to the shown one, so a second write screen would stay hidden under the first.
 */
class WriteNoteScreen(
    val recordingId: Int? = null,
    val labelId: Long? = null,
) : Screen {

    // A key per instance: a later write screen gets its own view model, not the last draft's.
    override val key: String = uniqueScreenKey

    @Composable
    override fun Content() {
        // Throws when no app navigator is provided above this screen.
        val navigator = LocalAppNavigator.currentOrThrow
        // The view model reads the optional Int and Long by type, so the order here is free.
        val viewModel = koinScreenModel<WriteNoteViewModel> { parametersOf(recordingId, labelId) }

        WriteNoteScreenContent(viewModel = viewModel, navigator = navigator)

        // Logs the screen view under a fixed name, whatever note is being edited.
        TrackScreenViewEvent(screenName = "WriteNoteScreen")
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WriteNoteScreenContent(
    viewModel: WriteNoteViewModel,
    navigator: Navigator,
) {
    // Kept as a State and read through value, so each read subscribes only where it happens.
    val state: State<WriteNoteContract.State> = viewModel.uiState.collectAsState()
    // The rich text state lives in this composition, not in the view model.
    val richTextState = rememberRichTextState()
    // Shared by the two effects below, and true again each time this content enters the
    // composition.
    val isInitialLoad = remember { mutableStateOf(true) }
    // When false, the title field folds away and the app bar shows the title instead.
    val isTitleVisible = remember { mutableStateOf(true) }
    val accumulatedScroll = remember { mutableStateOf(0f) }
    val focusManager = LocalFocusManager.current
    val density = LocalDensity.current
    // The thresholds are turned into pixels at the current density. At density 2.0, 48dp is 96px
    // and 24dp is 48px. Keyed on density and focus manager, so a change to either rebuilds the
    // connection.
    val nestedScrollConnection = remember(focusManager, density) {
        WriteNoteScreenContentNestedScrollConnectionClosure1x1(
            scrollThresholdForKeyboard = with(density) { 48.dp.toPx() },
            focusManager = focusManager,
            scrollThresholdForTitle = with(density) { 24.dp.toPx() },
            accumulatedScroll = accumulatedScroll,
            isTitleVisible = isTitleVisible,
        )
    }
    val colors = MaterialTheme.colorScheme

    // Keyed on Unit, so this runs once per entry into the composition, with the colors of that
    // moment. A theme switch while the screen is open does not restyle links or code spans.
    LaunchedEffect(
        Unit,
        WriteNoteScreenContentClosure1x1(
            richTextState = richTextState,
            linkColor = colors.primary,
            codeSpanColor = colors.onSurfaceVariant,
            codeSpanBackgroundColor = colors.surfaceVariant,
            codeSpanStrokeColor = colors.outlineVariant,
        ),
    )
    // Runs again when the loading or plain-text flag changes.
    LaunchedEffect(
        state.value.isLoading,
        state.value.isPlainText,
        WriteNoteScreenContentClosure2x1(richTextState, state, isInitialLoad),
    )
    // Runs again on every change to the rich text. A run still going when the next edit arrives is
    // cancelled.
    LaunchedEffect(
        richTextState.annotatedString,
        WriteNoteScreenContentClosure3x1(viewModel, richTextState, state, isInitialLoad),
    )
    // Started once and kept for the life of this content.
    LaunchedEffect(Unit, WriteNoteScreenContentClosure4x1(viewModel, navigator))

    // System back goes through the same event as the app bar's back button, so the view model
    // alone decides whether to prompt.
    BackHandler { viewModel.setEvent(WriteNoteContract.Event.OnBackPressed) }

    // Transparent containers and indicators make the fields draw no box or underline of their own.
    val fieldColors = TextFieldDefaults.colors(
        focusedContainerColor = Color.Transparent,
        unfocusedContainerColor = Color.Transparent,
        focusedIndicatorColor = Color.Transparent,
        unfocusedIndicatorColor = Color.Transparent,
    )

    // Save is disabled while the note is invalid or already saving, so one tap cannot start a
    // second save. The zero content insets leave window insets to the app bar and the padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (isTitleVisible.value) {
                        ComposableSingletonsWriteNoteScreenKt.`lambda$1972414003`(currentComposer, 0)
                    } else {
                        // Once the title field is hidden, the title moves into the app bar, on one
                        // line.
                        Text(text = state.value.title, maxLines = 1)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { viewModel.setEvent(WriteNoteContract.Event.OnBackPressed) }) {
                        PlatformIcon(AppIcons.Back, contentDescription = stringResource(Res.string.back))
                    }
                },
                actions = {
                    IconButton(
                        onClick = { viewModel.setEvent(WriteNoteContract.Event.SaveNote) },
                        enabled = state.value.isValid && !state.value.isSaving,
                    ) {
                        ComposableSingletonsWriteNoteScreenKt.`lambda$1829900915`(currentComposer, 0)
                    }
                },
            )
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .nestedScroll(nestedScrollConnection)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 8.dp),
        ) {
            // The same bar shows while loading and while saving.
            if (state.value.isLoading || state.value.isSaving) {
                AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            AnimatedVisibility(visible = isTitleVisible.value) {
                TextField(
                    value = state.value.title,
                    onValueChange = { viewModel.setEvent(WriteNoteContract.Event.UpdateTitle(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.headlineSmall,
                    placeholder = { ComposableSingletonsWriteNoteScreenKt.`lambda$1419785742`(currentComposer, 0) },
                    singleLine = true,
                    colors = fieldColors,
                )
            }
            // Plain text (a loaded note that is not HTML) is edited as it is; everything else goes
            // through the rich editor, whose HTML the view model receives.
            if (state.value.isPlainText) {
                // Every keystroke goes to the view model, and the field shows the content back
                // from the state.
                TextField(
                    value = state.value.content,
                    onValueChange = { viewModel.setEvent(WriteNoteContract.Event.UpdateContent(it)) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { ComposableSingletonsWriteNoteScreenKt.`lambda$-1893855448`(currentComposer, 0) },
                    colors = fieldColors,
                )
            } else {
                // The editor works on the local rich text state and does not read the content from
                // the view model.
                RichTextEditor(
                    state = richTextState,
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { ComposableSingletonsWriteNoteScreenKt.`lambda$-631786735`(currentComposer, 0) },
                    colors = RichTextEditorDefaults.richTextEditorColors(
                        containerColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
            }
        }
    }

    // Save and discard each leave through their own event. Dismissing only closes the dialog.
    if (state.value.showUnsavedChangesDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.setEvent(WriteNoteContract.Event.DismissUnsavedDialog) },
            title = { Text(stringResource(Res.string.unsaved_changes_title)) },
            text = { Text(stringResource(Res.string.unsaved_changes_message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.setEvent(WriteNoteContract.Event.ConfirmSaveAndExit) }) {
                    Text(stringResource(Res.string.save))
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.setEvent(WriteNoteContract.Event.DiscardAndExit) }) {
                    Text(stringResource(Res.string.discard))
                }
            },
        )
    }

    // A non-null error shows the dialog, with its title and message taken as string resources.
    state.value.errorContent?.let { error ->
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            title = { Text(stringResource(error.title)) },
            text = { Text(stringResource(error.message)) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }) { Text(stringResource(Res.string.ok)) }
            },
        )
    }

    // The limit check on saving a new note raises the paywall; closing it leaves the draft as it is.
    if (state.value.showPaywall) {
        // The dismiss timeout comes from the state and is passed through as it is.
        PlatformPaywallScreen(
            hardPaywallDismissTimeoutSeconds = state.value.paywallDismissTimeout,
            onDismiss = { viewModel.setEvent(WriteNoteContract.Event.HidePaywall) },
        )
    }
}
