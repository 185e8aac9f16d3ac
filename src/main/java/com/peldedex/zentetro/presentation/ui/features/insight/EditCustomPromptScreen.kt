package com.peldedex.zentetro.presentation.ui.features.insight

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.domain.repository.local.insight.CustomPromptRepository
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.ZenteTroDialog
import com.peldedex.zentetro.presentation.ui.component.ZenteTroTopAppBar
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.custom_prompt_text_label
import zentetro.composeapp.generated.resources.custom_prompt_title_label
import zentetro.composeapp.generated.resources.custom_prompt_updated
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_custom_prompt_message
import zentetro.composeapp.generated.resources.delete_custom_prompt_title
import zentetro.composeapp.generated.resources.edit_custom_prompt_title
import zentetro.composeapp.generated.resources.save

/**
 * Edits or deletes the saved custom prompt [promptId]. Save is offered once a field differs from
 * the stored prompt; both fields keep the limits of [CreateCustomPromptScreen].
 */
class EditCustomPromptScreen(val promptId: Long) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalAppNavigator.currentOrThrow
        val customPromptRepository: CustomPromptRepository = koinInject()
        // The original values hold the stored prompt so that changed can compare against them; all
        // four start empty until the load effect fills them.
        val title = remember { mutableStateOf("") }
        val promptText = remember { mutableStateOf("") }
        val originalTitle = remember { mutableStateOf("") }
        val originalPromptText = remember { mutableStateOf("") }
        // Starts true, so both fields and both buttons stay disabled until the load effect below,
        // which is handed this state, turns it false.
        val isLoading = remember { mutableStateOf(true) }
        val isSaving = remember { mutableStateOf(false) }
        val isDeleting = remember { mutableStateOf(false) }
        val showDeleteDialog = remember { mutableStateOf(false) }
        val snackbarHostState = remember { SnackbarHostState() }
        val scope = rememberCoroutineScope()
        val updatedMessage = stringResource(Res.string.custom_prompt_updated)

        // Keyed on promptId, so the load runs once for this prompt and again only if the id
        // changes.
        LaunchedEffect(promptId) {
            EditCustomPromptScreenContentClosure1x1(
                customPromptRepository, this@EditCustomPromptScreen, title, promptText, originalTitle, originalPromptText, isLoading,
            ).invoke(this)
        }

        // One flag for load, save and delete keeps a second request from starting while another is
        // running.
        val busy = isLoading.value || isSaving.value || isDeleting.value
        // Compared with the stored values, so typing the original text back turns Save off again.
        val changed = title.value != originalTitle.value || promptText.value != originalPromptText.value
        // A blank title or prompt never saves, even when changed; text of only whitespace counts
        // as blank.
        val canSave = changed && title.value.isNotBlank() && promptText.value.isNotBlank() && !busy

        Scaffold(
            topBar = {
                ZenteTroTopAppBar(
                    hasBackNavigation = true,
                    handleBackClick = { navigator.pop() },
                    actions = {
                        Row {
                            // This only opens the confirm dialog; the delete itself runs from the
                            // dialog's onConfirm.
                            TextButton(onClick = { showDeleteDialog.value = true }, enabled = !busy) {
                                Text(stringResource(Res.string.delete), color = MaterialTheme.colorScheme.error)
                            }
                            TextButton(
                                onClick = {
                                    scope.launch {
                                        // updatedMessage is read during composition above because
                                        // stringResource is composable and cannot be called inside
                                        // this coroutine.
                                        EditCustomPromptScreenContentClosure2x2x2x1x1(
                                            customPromptRepository, this@EditCustomPromptScreen, snackbarHostState,
                                            updatedMessage, navigator, isSaving, title, promptText,
                                        ).invoke(this)
                                    }
                                },
                                enabled = canSave,
                            ) { Text(stringResource(Res.string.save), style = MaterialTheme.typography.labelLarge) }
                        }
                    },
                    title = { Text(stringResource(Res.string.edit_custom_prompt_title), style = MaterialTheme.typography.titleLarge) },
                )
            },
            snackbarHost = { SnackbarHost(snackbarHostState) },
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                // A new value longer than 100 characters is dropped whole, not cut, so a paste
                // that would pass the limit leaves the title unchanged.
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { if (it.length <= 100) title.value = it },
                    modifier = Modifier.replayMask().fillMaxWidth(),
                    label = { Text(stringResource(Res.string.custom_prompt_title_label)) },
                    enabled = !busy,
                    singleLine = true,
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Same whole-value rule at 2000 characters: a 1990-character prompt plus a
                // 20-character paste keeps the old 1990 characters.
                OutlinedTextField(
                    value = promptText.value,
                    onValueChange = { if (it.length <= 2000) promptText.value = it },
                    modifier = Modifier.fillMaxWidth().replayMask(),
                    label = { Text(stringResource(Res.string.custom_prompt_text_label)) },
                    enabled = !busy,
                    minLines = 6,
                    maxLines = 12,
                )
            }
        }

        if (showDeleteDialog.value) {
            ZenteTroDialog(
                title = stringResource(Res.string.delete_custom_prompt_title),
                message = stringResource(Res.string.delete_custom_prompt_message),
                onConfirm = {
                    scope.launch {
                        // Runs on the screen's scope with isDeleting, so busy locks the screen
                        // while the delete is in progress.
                        EditCustomPromptScreenContentClosure6x1x1(customPromptRepository, this@EditCustomPromptScreen, navigator, isDeleting).invoke(this)
                    }
                },
                onDismiss = { showDeleteDialog.value = false },
                positiveButtonText = stringResource(Res.string.delete),
                negativeButtonText = stringResource(Res.string.cancel),
                destructive = true,
            )
        }

        // The screen name is a fixed string, so it stays the same if the class is renamed.
        TrackScreenViewEvent("EditCustomPromptScreen")
    }
}
