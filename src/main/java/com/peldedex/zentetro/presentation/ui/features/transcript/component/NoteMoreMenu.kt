/*
 * Builds the transcript screen's note actions menu. The screen state is turned into menu input,
 * moreMenuSections groups the entries, and each entry id is mapped to a localized title and icon
 * before everything is handed to AppMenu with an icon-button anchor. Nothing here holds state:
 * expansion comes from state.showMoreMenu, and opening, dismissing and item clicks are only sent
 * out through onEvent as TranscriptContract events. The owner of State therefore decides when the
 * menu actually shows or hides.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.MenuAction
import com.peldedex.zentetro.presentation.ui.component.platform.MenuSection
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.transcript.NoteMenuItemId
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import com.peldedex.zentetro.presentation.ui.features.transcript.moreMenuSections
import com.peldedex.zentetro.presentation.ui.features.transcript.toMenuInput

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.add_to_folder
import zentetro.composeapp.generated.resources.more_options
import zentetro.composeapp.generated.resources.note_menu_copy_text
import zentetro.composeapp.generated.resources.note_menu_delete
import zentetro.composeapp.generated.resources.note_menu_edit_note
import zentetro.composeapp.generated.resources.note_menu_edit_speakers
import zentetro.composeapp.generated.resources.note_menu_edit_transcript
import zentetro.composeapp.generated.resources.note_menu_text_size
import zentetro.composeapp.generated.resources.note_rate_good
import zentetro.composeapp.generated.resources.note_rate_not_good
import zentetro.composeapp.generated.resources.note_rate_title_summary
import zentetro.composeapp.generated.resources.note_rate_title_transcript
import zentetro.composeapp.generated.resources.notes_edit_my_notes
import zentetro.composeapp.generated.resources.org_share_action_share
import zentetro.composeapp.generated.resources.re_transcribe
import zentetro.composeapp.generated.resources.rename
import zentetro.composeapp.generated.resources.share_link

import org.jetbrains.compose.resources.stringResource

/** Title and icon shown for each menu entry id. */
private fun NoteMenuItemId.look(): MenuLook = when (this) {
    // This is a when expression with no else branch, so every NoteMenuItemId must have a case
    // here. Adding a new id will not compile until it gets a title and icon in this list.
    NoteMenuItemId.RENAME -> MenuLook(Res.string.rename, AppIcons.Edit)
    NoteMenuItemId.EDIT_SPEAKERS -> MenuLook(Res.string.note_menu_edit_speakers, AppIcons.People)
    NoteMenuItemId.EDIT_USER_NOTES -> MenuLook(Res.string.notes_edit_my_notes, AppIcons.Notes)
    NoteMenuItemId.MOVE_TO_FOLDER -> MenuLook(Res.string.add_to_folder, AppIcons.Folder)
    NoteMenuItemId.TEXT_SIZE -> MenuLook(Res.string.note_menu_text_size, AppIcons.TextSize)
    // EDIT_TRANSCRIPT and EDIT_NOTE share the Compose icon, so only their titles tell them apart.
    NoteMenuItemId.EDIT_TRANSCRIPT -> MenuLook(Res.string.note_menu_edit_transcript, AppIcons.Compose)
    NoteMenuItemId.EDIT_NOTE -> MenuLook(Res.string.note_menu_edit_note, AppIcons.Compose)
    NoteMenuItemId.COPY_TEXT -> MenuLook(Res.string.note_menu_copy_text, AppIcons.Copy)
    NoteMenuItemId.RATE_GOOD -> MenuLook(Res.string.note_rate_good, AppIcons.ThumbUp)
    NoteMenuItemId.RATE_NOT_GOOD -> MenuLook(Res.string.note_rate_not_good, AppIcons.ThumbDown)
    NoteMenuItemId.SHARE_LINK -> MenuLook(Res.string.share_link, AppIcons.Link)
    NoteMenuItemId.SHARE_TEAM -> MenuLook(Res.string.org_share_action_share, AppIcons.Team)
    NoteMenuItemId.RETRANSCRIBE -> MenuLook(Res.string.re_transcribe, AppIcons.Refresh)
    NoteMenuItemId.DELETE -> MenuLook(Res.string.note_menu_delete, AppIcons.Delete)
}

/**
 * The three-dot note actions menu (anchored to its trigger) — a thin shell: the sections and
 * entry look are pure domain/UI mappings ([moreMenuSections], [look]); this only renders them.
 */
@Composable
fun NoteMoreMenu(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The sections are rebuilt on every recomposition from the current state, and they keep the
    // order that moreMenuSections returns. stringResource can be called inside map because map is
    // inline, so these calls run within the composable's scope.
    val sections = moreMenuSections(state.toMenuInput()).map { section ->
        MenuSection(
            title = section.rateTarget?.let {
                // Only sections with a rateTarget get a header. TRANSCRIPT gets the transcript
                // rating title, and any other target falls back to the summary title. Sections
                // without a target end up with an empty title through orEmpty.
                stringResource(
                    if (it == NoteFeedbackTarget.TRANSCRIPT) Res.string.note_rate_title_transcript
                    else Res.string.note_rate_title_summary
                )
            }.orEmpty(),
            actions = section.items.map { item ->
                val look = item.id.look()
                // The action id is the enum constant's name string. Each onClick captures its own
                // item.id, so a click reports exactly the entry that was tapped.
                MenuAction(
                    id = item.id.name,
                    title = stringResource(look.title),
                    appIcon = look.icon,
                    destructive = item.destructive,
                    onClick = { onEvent(TranscriptContract.Event.OnMenuItemClick(item.id)) },
                )
            },
        )
    }
    // This string is resolved once and used twice: as the menu's accessibility label and as the
    // anchor icon's content description.
    val moreOptions = stringResource(Res.string.more_options)
    // onOpen and the anchor button both send OpenMoreMenu, so either way of opening leads to the
    // same state change.
    AppMenu(
        expanded = state.showMoreMenu,
        onDismiss = { onEvent(TranscriptContract.Event.DismissMoreMenu) },
        sections = sections,
        modifier = modifier,
        onOpen = { onEvent(TranscriptContract.Event.OpenMoreMenu) },
        accessibilityLabel = moreOptions,
        anchor = {
            IconButton(onClick = { onEvent(TranscriptContract.Event.OpenMoreMenu) }) {
                // The icon is tinted onSurface so that it follows the current theme's color
                // scheme.
                PlatformIcon(
                    AppIcons.More,
                    contentDescription = moreOptions,
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
        },
    )
}
