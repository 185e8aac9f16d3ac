package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.SheetHeader
import com.peldedex.zentetro.presentation.ui.features.folders.AddToFolderContract.Event
import com.peldedex.zentetro.presentation.ui.features.folders.component.FolderRow
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.add_to_folder
import zentetro.composeapp.generated.resources.done
import zentetro.composeapp.generated.resources.f1_folders_no_match
import zentetro.composeapp.generated.resources.f1_folders_search_hint

import org.jetbrains.compose.resources.stringResource

/**
 * The "Add to folder" bottom sheet of [AddToFolderViewModel]: a filter field whose text can become
 * a new folder, the folders as check rows (one at a time in target mode) and Done, which applies
 * the change. Shown while the state is visible; a dismissal cancels. [isDarkMode] draws it in the
 * dark theme, as over the recording sheet. The view model's messages go to the copy-confirmation
 * snackbar.
 */
@Composable
fun AddToFolderSheet(viewModel: AddToFolderViewModel, isDarkMode: Boolean = false) {
    val state by viewModel.uiState.collectAsState()
    val controller = LocalCopyConfirmationController.current
    // The effect is launched before the visibility check, so messages sent after Done or Cancel
    // hide the sheet still reach the snackbar. It is keyed on the controller too, so a new
    // controller restarts the collection.
    LaunchedEffect(viewModel, controller) {
        viewModel.uiEffect.collect(AddToFolderEffectCollector(controller))
    }
    if (!state.visible) return
    if (isDarkMode) {
        // Only the sheet content is wrapped in the dark theme, so it is drawn dark whatever theme
        // surrounds it.
        ZenteTroTheme(darkTheme = true) { AddToFolderSheetContent(viewModel, state) }
    } else {
        AddToFolderSheetContent(viewModel, state)
    }
}

@Composable
private fun AddToFolderSheetContent(viewModel: AddToFolderViewModel, state: AddToFolderContract.State) {
    // Every dismissal (swipe, outside tap or back) sends Cancel. Only the Done button sends Done.
    AppSheet(
        onDismissRequest = { viewModel.setEvent(Event.Cancel) },
        blockReason = "add_to_folder_sheet",
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .imePadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Done stays disabled while isCreating is set, so the change cannot be applied while a
            // folder is still being created.
            SheetHeader(
                title = stringResource(Res.string.add_to_folder),
                trailing = {
                    TextButton(
                        onClick = { viewModel.setEvent(Event.Done) },
                        enabled = !state.isCreating,
                    ) { Text(stringResource(Res.string.done)) }
                },
            )
            // replayMask keeps typed folder names out of session replays.
            OutlinedTextField(
                value = state.query,
                onValueChange = { viewModel.setEvent(Event.Query(it)) },
                modifier = Modifier.fillMaxWidth().replayMask(),
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
                placeholder = { Text(stringResource(Res.string.f1_folders_search_hint)) },
            )
            val folders = state.filteredFolders
            // The no-match text needs a non-blank query that matched no folder and offers no
            // create row. With a blank query, an empty list shows nothing at all.
            if (folders.isEmpty() && !state.showCreateRow && state.query.isNotBlank()) {
                Text(
                    stringResource(Res.string.f1_folders_no_match),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // weight(1f, fill = false) lets the list shrink to its rows on a short sheet, and caps
            // it so the header and field stay visible on a tall one.
            LazyColumn(Modifier.weight(1f, fill = false)) {
                if (state.showCreateRow) {
                    item(key = "create") {
                        // The create row is disabled while a creation runs or folders load, so a
                        // second tap cannot start another creation.
                        FolderRow(
                            name = state.createName,
                            icon = AppIcons.Add.material,
                            enabled = !state.isCreating && !state.isLoading,
                            onClick = { viewModel.setEvent(Event.CreateFromQuery) },
                            maskName = true,
                        )
                    }
                }
                items(folders, key = { it.id }) { folder ->
                    // Rows wait for the recordings' current folders before they can be toggled.
                    FolderRow(
                        name = folder.name,
                        noteCount = folder.noteCount,
                        enabled = !state.isLoading,
                        selected = folder.id in state.selected,
                        onClick = { viewModel.setEvent(Event.Toggle(folder.id)) },
                        maskName = true,
                    )
                }
            }
        }
    }
}
