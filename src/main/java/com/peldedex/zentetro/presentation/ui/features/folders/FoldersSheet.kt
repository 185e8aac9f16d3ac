/*
 * Shows a bottom sheet that lists the user's folders. From it the user can open a folder, All
 * Notes or Shared with me, filter the list, rename or delete folders, and start creating a new
 * one. FoldersSheet reads the view model's UI state and composes FoldersSheetContent only while
 * that state is visible. Every user action becomes a FoldersContract event sent through
 * viewModel.setEvent. One-off effects from viewModel.uiEffect go to a FoldersEffectCollector,
 * which gets the same sheet state and coroutine scope that hideSheet uses. The name dialog and the
 * delete alert are drawn from state.nameDialog and state.pendingDelete, so the view model decides
 * when each one appears and when it goes away.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopiedSnackbarHost
import com.peldedex.zentetro.presentation.ui.component.clipboard.LocalCopyConfirmationController
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.component.sheet.rememberFullSheetState
import com.peldedex.zentetro.presentation.ui.features.folders.component.FolderNameDialog
import com.peldedex.zentetro.presentation.ui.features.folders.component.FolderRow

import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.all_notes
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.create_new_label
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_label_message
import zentetro.composeapp.generated.resources.done
import zentetro.composeapp.generated.resources.edit
import zentetro.composeapp.generated.resources.f1_folder_delete
import zentetro.composeapp.generated.resources.f1_folder_delete_title
import zentetro.composeapp.generated.resources.f1_folder_rename
import zentetro.composeapp.generated.resources.f1_folders_empty
import zentetro.composeapp.generated.resources.f1_folders_empty_body
import zentetro.composeapp.generated.resources.f1_folders_no_match
import zentetro.composeapp.generated.resources.f1_folders_search_hint
import zentetro.composeapp.generated.resources.labels
import zentetro.composeapp.generated.resources.shared_with_me_title

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Entry point. When state.visible is false it returns before composing any content, so everything
 * remembered inside FoldersSheetContent leaves composition. That includes the sheet state, the
 * effect collector and the searchLogged flag. When the sheet becomes visible again, all of them
 * start fresh.
 */
@Composable
fun FoldersSheet(
    viewModel: FoldersViewModel,
    allNotesCount: Int,
    onOpenFolder: (Long) -> Unit,
    onOpenAllNotes: () -> Unit,
    onOpenSharedWithMe: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    if (!state.visible) return
    FoldersSheetContent(
        viewModel = viewModel,
        state = state,
        allNotesCount = allNotesCount,
        onOpenFolder = onOpenFolder,
        onOpenAllNotes = onOpenAllNotes,
        onOpenSharedWithMe = onOpenSharedWithMe,
    )
}

/**
 * Lays out the whole sheet body plus the dialogs above it. The state passed in is a snapshot: each
 * change to uiState recomposes this function with a new value. Click handlers are wrapped in
 * remember with the objects they capture as keys, so child rows get the same lambda instance
 * across recompositions unless a key changes.
 */
@Composable
private fun FoldersSheetContent(
    viewModel: FoldersViewModel,
    state: FoldersContract.State,
    allNotesCount: Int,
    onOpenFolder: (Long) -> Unit,
    onOpenAllNotes: () -> Unit,
    onOpenSharedWithMe: () -> Unit,
) {
    // The one sheet state shared by AppSheet, by hideSheet and by the effect collector, so
    // programmatic hides and user gestures act on the same sheet.
    val sheetState = rememberFullSheetState()
    val scope = rememberCoroutineScope()
    // The composition locals are read once here. Lambdas remembered further down capture these
    // instances, which is why analytics and focusManager appear among their remember keys.
    val analytics = LocalAnalyticsHelper.current
    val copyConfirm = LocalCopyConfirmationController.current
    val focusManager = LocalFocusManager.current

    // Collectors read the latest callbacks through rememberUpdatedState so the
    // long-lived uiEffect collector isn't capped to the values it saw on first
    // composition.
    val onOpenFolderState = rememberUpdatedState(onOpenFolder)
    val onOpenAllNotesState = rememberUpdatedState(onOpenAllNotes)
    val onOpenSharedWithMeState = rememberUpdatedState(onOpenSharedWithMe)

    // Navigation effects call this and then invoke their callback straight away. launch returns at
    // once, so the caller moves on before the hide animation and the Dismiss event finish.
    val hideSheet: () -> Unit = remember(scope, sheetState, viewModel) {
        {
            scope.launch {
                // hide() suspends until the animation ends, so Dismiss reaches the view model only
                // after the sheet has finished closing.
                sheetState.hide()
                viewModel.setEvent(FoldersContract.Event.Dismiss)
            }
            Unit
        }
    }

    // Keyed on viewModel, so the collector keeps running across recompositions and restarts only
    // when a different view model is passed. It is cancelled when this content leaves composition,
    // for example when visible becomes false.
    LaunchedEffect(viewModel) {
        viewModel.uiEffect.collect(
            FoldersEffectCollector(
                scope, sheetState, viewModel, copyConfirm,
                onOpenFolderState, onOpenAllNotesState, onOpenSharedWithMeState,
            )
        )
    }

    // Passed to AppSheet as its dismiss request. Unlike hideSheet it does not call
    // sheetState.hide() itself. It only tells the view model.
    val onDismiss: () -> Unit = remember(viewModel) {
        { viewModel.setEvent(FoldersContract.Event.Dismiss) }
    }

    AppSheet(onDismissRequest = onDismiss, sheetState = sheetState) {
        BlockOverlays("folders_sheet")
        // Fires once per sheet session on the first interaction with the filter
        // — re-created when the sheet reopens, never on keystroke.
        var searchLogged by remember { mutableStateOf(false) }
        // imePadding raises both the scrolling column and the snackbar host above the soft
        // keyboard. The Box lets the snackbar host overlay the bottom of the column instead of
        // taking space in it.
        Box(Modifier.fillMaxWidth().imePadding()) {
            // The folder rows are composed eagerly inside a scrolling Column, not a lazy list, so
            // every folder in filteredFolders is composed on each pass.
            Column(
                Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                val isEditing = state.isEditing
                val onToggleEdit: () -> Unit = remember(viewModel, analytics) {
                    {
                        analytics.logButtonClicked("folders_sheet_edit")
                        viewModel.setEvent(FoldersContract.Event.ToggleEdit)
                    }
                }
                // Done uses hideSheet, which animates the sheet out first. The sheet's own dismiss
                // request uses onDismiss, which sends only the event.
                Header(isEditing = isEditing, onToggleEdit = onToggleEdit, onDone = hideSheet)

                val query = state.query
                // Filtering already happens on every keystroke through onQueryChange. The IME
                // Search action only moves focus out of the field.
                val onSearch: () -> Unit = remember(focusManager) {
                    { focusManager.clearFocus() }
                }
                // The Search event is sent on every change, including changes back to an empty
                // string. Analytics is logged only once per session: typing "a" logs it, and later
                // typing "ab", clearing, or typing again does not.
                val onQueryChange: (String) -> Unit = remember(viewModel, analytics) {
                    { q ->
                        if (!searchLogged && q.isNotEmpty()) {
                            searchLogged = true
                            analytics.logButtonClicked("folders_sheet_search")
                        }
                        viewModel.setEvent(FoldersContract.Event.Search(q))
                    }
                }
                SearchField(value = query, onSearch = onSearch, onValueChange = onQueryChange)

                // Folders matching the filter; a non-blank query hides the
                // special rows (All Notes / Shared with me).
                val filtered = state.filteredFolders
                // isNotBlank here differs from the isNotEmpty check in onQueryChange. For a query
                // of two spaces no filtering mode is entered and the special rows stay visible,
                // yet the search analytics would still be logged.
                val isFiltering = query.isNotBlank()
                // A composable lambda defined once and called from one of two places, so the
                // Shared with me row looks and behaves the same in both. The chevron is hidden
                // while editing, but the row stays clickable.
                val sharedWithMeFloatingRow: @Composable (Int) -> Unit = { notes ->
                        val onClick: () -> Unit = remember(viewModel, analytics) {
                            {
                                analytics.logButtonClicked("folders_sheet_shared_with_me")
                                viewModel.setEvent(FoldersContract.Event.OpenSharedWithMe)
                            }
                        }
                        FolderRow(
                            name = stringResource(Res.string.shared_with_me_title),
                            noteCount = notes,
                            icon = AppIcons.People.material,
                            onClick = onClick,
                            trailing = { if (!isEditing) Chevron() },
                        )
                    }
                // The row appears here, outside the main card, only when there are no folders at
                // all and sharedWithMeCount is non-null. With folders present it is drawn inside
                // the card instead, or not at all while filtering.
                state.sharedWithMeCount
                    .takeIf { state.folders.isEmpty() }
                    ?.let { notes ->
                        SectionCard {
                            sharedWithMeFloatingRow(notes)
                        }
                    }

                when {
                    // The branch order matters. When there are no folders, the generic empty
                    // message wins even if a query is typed: folders empty with query "ab" shows
                    // f1_folders_empty, not f1_folders_no_match.
                    state.folders.isEmpty() -> EmptyState(
                        title = Res.string.f1_folders_empty,
                        body = Res.string.f1_folders_empty_body,
                    )
                    // Reached only when folders exist. A non-blank query that matches none of them
                    // shows a title with no body line.
                    isFiltering && filtered.isEmpty() -> EmptyState(
                        title = Res.string.f1_folders_no_match,
                        body = null,
                    )
                    else -> {
                        // Folder rows in one card, separated by dividers.
                        SectionCard {
                            // The fixed All Notes and Shared with me rows are left out whenever a
                            // non-blank query is active, so the card then holds only the matching
                            // folders.
                            if (!isFiltering) {
                                val onAllNotesClick: () -> Unit = remember(viewModel, analytics) {
                                    {
                                        analytics.logButtonClicked("folders_sheet_all_notes")
                                        viewModel.setEvent(FoldersContract.Event.OpenAllNotes)
                                    }
                                }
                                // The count comes from the allNotesCount parameter, not from the
                                // view model state.
                                FolderRow(
                                    name = stringResource(Res.string.all_notes),
                                    noteCount = allNotesCount,
                                    onClick = onAllNotesClick,
                                    trailing = { if (!isEditing) Chevron() },
                                )
                                // A null sharedWithMeCount leaves out both the row and the divider
                                // that goes before it.
                                state.sharedWithMeCount?.let { notes ->
                                    SectionDivider()
                                    sharedWithMeFloatingRow(notes)
                                }
                                // The trailing divider is added only when at least one folder row
                                // follows, so the card never ends with a divider.
                                if (filtered.isNotEmpty()) {
                                    SectionDivider()
                                }
                            }
                            // A divider goes before every row except the first, so with three
                            // folders there are two dividers between them.
                            filtered.forEachIndexed { index, folder ->
                                if (index > 0) SectionDivider()
                                // In edit mode the row gets no click handler and enabled is false,
                                // so tapping a row does nothing. The trailing buttons then carry
                                // the row's actions instead.
                                val onFolderClick: (() -> Unit)? = if (isEditing) {
                                    null
                                } else {
                                    // folder is a remember key, so if a recomposition brings a
                                    // different folder value at this position, the handler is
                                    // rebuilt to send that folder.
                                    remember(viewModel, analytics, folder) {
                                        {
                                            analytics.logButtonClicked("folders_sheet_open_folder")
                                            viewModel.setEvent(FoldersContract.Event.OpenFolder(folder))
                                        }
                                    }
                                }
                                // maskName is set because the title is a user-chosen folder
                                // name. The fixed rows above do not set it.
                                FolderRow(
                                    name = folder.name,
                                    noteCount = folder.noteCount,
                                    enabled = !isEditing,
                                    onClick = onFolderClick,
                                    maskName = true,
                                    trailing = {
                                        if (isEditing) {
                                            // The rename dialog is not opened from here. The click
                                            // only sends StartRename, and the dialog below appears
                                            // once state.nameDialog becomes Rename.
                                            val onRename: () -> Unit = remember(viewModel, folder) {
                                                { viewModel.setEvent(FoldersContract.Event.StartRename(folder)) }
                                            }
                                            IconButton(onClick = onRename) {
                                                PlatformIcon(
                                                    AppIcons.Edit,
                                                    contentDescription = stringResource(Res.string.f1_folder_rename),
                                                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                                )
                                            }
                                            // This asks for a delete instead of deleting. The
                                            // confirmation alert shows once state.pendingDelete is
                                            // set.
                                            val onDelete: () -> Unit = remember(viewModel, folder) {
                                                { viewModel.setEvent(FoldersContract.Event.RequestDelete(folder)) }
                                            }
                                            IconButton(onClick = onDelete) {
                                                PlatformIcon(
                                                    icon = AppIcons.Delete,
                                                    contentDescription = stringResource(Res.string.f1_folder_delete),
                                                    tint = MaterialTheme.colorScheme.error,
                                                )
                                            }
                                        } else {
                                            Chevron()
                                        }
                                    },
                                )
                            }
                        }
                    }
                }

                // The create card is drawn in every case: the empty state, no match, normal
                // listing and edit mode.
                SectionCard {
                    val onCreate: () -> Unit = remember(viewModel, analytics) {
                        {
                            analytics.logButtonClicked("folders_sheet_new_folder")
                            viewModel.setEvent(FoldersContract.Event.StartCreate)
                        }
                    }
                    FolderRow(
                        name = stringResource(Res.string.create_new_label),
                        icon = AppIcons.Add.material,
                        onClick = onCreate,
                    )
                }
            }

            // It is declared after the Column within the same Box, so it is drawn on top of the
            // list, pinned to the bottom centre.
            CopiedSnackbarHost(Modifier.align(Alignment.BottomCenter))
        }
    }

    // These dialogs sit outside AppSheet but still inside FoldersSheetContent, so they can appear
    // only while the sheet is visible. Both variants send the same SubmitName, ClearNameError and
    // CancelNameDialog events. Only the title and the starting text differ: Create starts empty,
    // Rename starts with the folder's current name.
    when (val dialog = state.nameDialog) {
        is FoldersContract.NameDialog.Create -> FolderNameDialog(
            title = stringResource(Res.string.create_new_label),
            initialName = "",
            error = dialog.error,
            isSaving = state.isSaving,
            onSubmit = { name -> viewModel.setEvent(FoldersContract.Event.SubmitName(name)) },
            onEdit = { viewModel.setEvent(FoldersContract.Event.ClearNameError) },
            onDismiss = { viewModel.setEvent(FoldersContract.Event.CancelNameDialog) },
        )
        is FoldersContract.NameDialog.Rename -> FolderNameDialog(
            title = stringResource(Res.string.f1_folder_rename),
            initialName = dialog.folder.name,
            error = dialog.error,
            isSaving = state.isSaving,
            onSubmit = { name -> viewModel.setEvent(FoldersContract.Event.SubmitName(name)) },
            onEdit = { viewModel.setEvent(FoldersContract.Event.ClearNameError) },
            onDismiss = { viewModel.setEvent(FoldersContract.Event.CancelNameDialog) },
        )
        // No dialog is composed while nameDialog is null.
        null -> Unit
    }

    // The alert stays up for as long as pendingDelete is non-null. Both the Cancel action and an
    // outside dismiss send CancelDelete. ConfirmDelete carries no folder, so the view model must
    // work out which folder is meant from its own pending state.
    state.pendingDelete?.let { folder ->
        val actions = listOf(
            AlertAction(
                label = stringResource(Res.string.cancel),
                style = AlertActionStyle.Cancel,
                onClick = { viewModel.setEvent(FoldersContract.Event.CancelDelete) },
            ),
            AlertAction(
                label = stringResource(Res.string.delete),
                style = AlertActionStyle.Destructive,
                onClick = { viewModel.setEvent(FoldersContract.Event.ConfirmDelete) },
            ),
        )
        // The folder's name is formatted into the title resource, so the alert names the folder
        // about to be removed.
        AppAlert(
            title = stringResource(Res.string.f1_folder_delete_title, folder.name),
            message = stringResource(Res.string.delete_label_message),
            testTag = "folder_delete_dialog",
            actions = actions,
            onDismiss = { viewModel.setEvent(FoldersContract.Event.CancelDelete) },
        )
    }
}

@Composable
private fun Header(isEditing: Boolean, onToggleEdit: () -> Unit, onDone: () -> Unit) {
    // The title's weight(1f) takes up all the space left over, so the two buttons keep their
    // natural widths on either side. A long title is cut to one line with an ellipsis.
    Row(
        Modifier.fillMaxWidth().height(48.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(onClick = onToggleEdit) {
            // The left button switches its label between Edit and Done to follow the isEditing
            // flag passed in.
            Text(stringResource(if (isEditing) Res.string.done else Res.string.edit), maxLines = 1)
        }
        Text(
            text = stringResource(Res.string.labels),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // This hides the sheet directly, then reports Dismiss from hideSheet.
        TextButton(onClick = onDone) { Text(stringResource(Res.string.done)) }
    }
}

/** Inline filter for the (possibly long) folder list. */
@Composable
private fun SearchField(value: String, onSearch: () -> Unit, onValueChange: (String) -> Unit) {
    // A single-line field whose keyboard shows a Search action. keyboardActions is remembered on
    // onSearch so it is rebuilt only if that callback changes.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().replayMask(),
        singleLine = true,
        shape = RoundedCornerShape(14.dp),
        placeholder = { Text(stringResource(Res.string.f1_folders_search_hint)) },
        leadingIcon = {
            PlatformIcon(
                AppIcons.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = remember(onSearch) { KeyboardActions(onSearch = { onSearch() }) },
    )
}

/**
 * Empty / no-match placeholder: a centered title plus an optional body line.
 */
@Composable
private fun EmptyState(
    title: StringResource,
    body: StringResource?,
) {
    // The content is centred horizontally and padded vertically so the message sits apart from the
    // cards around it.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(title),
            style = MaterialTheme.typography.titleSmall,
            textAlign = TextAlign.Center,
        )
        // The spacer and body line are composed only when a body is given. The no-match case
        // passes null and gets just the title.
        if (body != null) {
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(body),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun Chevron() {
    // The icon is decorative: a null contentDescription leaves it out of accessibility output,
    // since the row text already says where the row leads.
    PlatformIcon(
        icon = AppIcons.ChevronRight,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.size(20.dp),
    )
}
