/*
 * Renders a note's share and access sheet in Compose. It has a scrollable body: a card of access
 * rows, a copy-link button and a share button. A separate overflow menu offers the same per-note
 * actions. All inputs come from State, which decides which rows and items appear, what they show
 * and whether they are enabled; the only local state is the menu-expanded flags. Taps other than
 * opening a menu are reported as Event values through onEvent. Card rows share the AccessRow
 * layout, while menu entries are built as MenuAction values through menuAction, or directly for
 * LEAVE, and passed to AppMenu.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.share.NoteAccessLevel
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.presentation.ui.component.platform.AppCircularProgressIndicator
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcon
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.MenuAction
import com.peldedex.zentetro.presentation.ui.component.platform.MenuSection
import com.peldedex.zentetro.presentation.ui.component.section.SectionCard
import com.peldedex.zentetro.presentation.ui.component.section.SectionDivider
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetContract.AccessCardRow
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetContract.AccessMenuItem
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetContract.Event
import com.peldedex.zentetro.presentation.ui.features.sharesheet.ShareSheetContract.State
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_access_copy_notes
import zentetro.composeapp.generated.resources.share_access_leave
import zentetro.composeapp.generated.resources.share_access_level_restricted
import zentetro.composeapp.generated.resources.share_access_level_team
import zentetro.composeapp.generated.resources.share_access_load_failed
import zentetro.composeapp.generated.resources.share_access_menu_cd
import zentetro.composeapp.generated.resources.share_access_people
import zentetro.composeapp.generated.resources.share_access_people_count
import zentetro.composeapp.generated.resources.share_access_read_only
import zentetro.composeapp.generated.resources.share_access_request_waiting_cd
import zentetro.composeapp.generated.resources.share_sheet_action_copy_link
import zentetro.composeapp.generated.resources.share_sheet_action_email
import zentetro.composeapp.generated.resources.share_sheet_action_export
import zentetro.composeapp.generated.resources.share_sheet_action_share_text
import zentetro.composeapp.generated.resources.share_sheet_invite_teammates
import zentetro.composeapp.generated.resources.share_sheet_link_anyone
import zentetro.composeapp.generated.resources.share_sheet_link_access
import zentetro.composeapp.generated.resources.share_sheet_link_busy_cd
import org.jetbrains.compose.resources.pluralStringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Scrollable body of the access sheet.
 *
 * It reports user intent through [onEvent] only.
 */
@Composable
public fun AccessSheetBody(
    state: State,
    onEvent: (Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the scroll position survives recomposition while the sheet stays in
    // composition.
    val scrollState = rememberScrollState()
    // Padding comes after verticalScroll, so it is part of the scrolled content. The bottom 16dp
    // is added on top of the navigation bar inset, keeping the buttons clear of the system bar.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp)
            .navigationBarsPadding()
            .padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Groups the card with the read-only note so the note sits 8dp under the card instead of
        // taking the outer 16dp spacedBy gap.
        Column {
            SectionCard {
                // Rows render in the order of state.cardRows, with a divider only before rows
                // after the first. One row gets no divider, and an empty list leaves an empty
                // card.
                state.cardRows.forEachIndexed { index, row ->
                    if (index > 0) SectionDivider()
                    when (row) {
                        AccessCardRow.LinkAccess -> {
                            // Only owners get the tappable row with the level menu; the same row
                            // type renders for both, so the card layout does not change with
                            // ownership.
                            if (state.isOwner) {
                                OwnerLinkAccessRow(state, onEvent)
                            } else {
                                // Non-owner: informational row, no menu.
                                LinkAccessContent(level = state.accessLevel)
                            }
                        }

                        AccessCardRow.People -> {
                            // The people row does not act itself; it only reports OnOpenPeople.
                            PeopleEntryRow(state) { onEvent(Event.OnOpenPeople) }
                        }

                        is AccessCardRow.Action -> {
                            // Action rows carry their AccessMenuItem, and ActionRow maps it to an
                            // icon, a label, an event and an enabled rule.
                            ActionRow(row.item, state, onEvent)
                        }
                    }
                }
            }

            // Non-owners see a read-only hint under the card, matching the menu-less link row they
            // get above.
            if (!state.isOwner) {
                Text(
                    text = stringResource(Res.string.share_access_read_only),
                    modifier = Modifier.padding(start = 4.dp, top = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // One flag gates both link buttons. For example, with canUseLink true but isSavingAccess
        // true, both are disabled, so no link is copied or shared while an access change is still
        // being saved.
        val linkEnabled = state.canUseLink && !state.linkBusy && !state.isSavingAccess
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(
                onClick = { onEvent(Event.OnCopyLink) },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp),
                enabled = linkEnabled,
            ) {
                // While busy, a spinner replaces the icon and label. Its content description is
                // then the only accessible text on the button.
                if (state.linkBusy) {
                    val statusDescription = stringResource(Res.string.share_sheet_link_busy_cd)
                    AppCircularProgressIndicator(
                        modifier = Modifier
                            .size(20.dp)
                            .semantics { contentDescription = statusDescription },
                        strokeWidth = 2.dp,
                    )
                } else {
                    // The icon is decorative; the text label that follows carries the meaning.
                    Icon(AppIcons.linkOutlined.material, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(stringResource(Res.string.share_sheet_action_copy_link))
                }
            }
            Spacer(Modifier.width(12.dp))
            // Sized 48dp to match the copy button's minimum height, so the two line up in the row.
            FilledTonalIconButton(
                onClick = { onEvent(Event.OnShareLink) },
                modifier = Modifier.size(48.dp),
                enabled = linkEnabled,
            ) {
                Icon(AppIcons.share.material, contentDescription = null)
            }
        }
    }
}

/**
 * Owner version of the link-access row. It either shows a retry row when no level is loaded, or
 * shows the current level as a menu anchor whose options send OnAccessLevelChange.
 */
@Composable
private fun OwnerLinkAccessRow(
    state: State,
    onEvent: (Event) -> Unit,
) {
    val level = state.accessLevel
    // Saving and loading both count as busy, so the row cannot be tapped and the menu cannot open
    // while either request is in flight.
    val busy = state.isSavingAccess || state.isLoadingAccess
    if (level == null) {
        // Access level not loaded yet: the row shows a failure note if loading failed,
        // and tapping it retries the load.
        val failed = state.accessLoadFailed
        // A note appears only after a failed load; otherwise it stays null and the value text is
        // empty, with only the spinner showing while loading.
        val note = when {
            failed -> stringResource(Res.string.share_access_load_failed)
            else -> null
        }
        // The whole row acts as a retry button and is disabled while busy, so taps cannot start
        // overlapping loads.
        LinkAccessContent(
            level = null,
            note = note,
            busy = busy,
            modifier = Modifier.clickable(
                enabled = !busy,
                role = Role.Button,
                onClick = { onEvent(Event.OnRetryAccess) },
            ),
        )
        // Returning here keeps the menu from being built without a level, because ownerLinkOption
        // needs a non-null current level to mark the checked option.
        return
    }

    var menuExpanded by remember { mutableStateOf(false) }
    // The menu is hidden whenever busy, but menuExpanded is not cleared here, so visibility
    // follows busy until onDismiss or a tap resets it.
    AppMenu(
        expanded = menuExpanded && !busy,
        onDismiss = { menuExpanded = false },
        sections = buildList {
            // Level options are listed as RESTRICTED, then TEAM, then ANYONE, and TEAM is offered
            // only when teamAvailable.
            add(MenuSection(actions = buildList {
                add(ownerLinkOption(level, onEvent, NoteAccessLevel.RESTRICTED, AppIcons.lock))
                if (state.teamAvailable) {
                    add(ownerLinkOption(level, onEvent, NoteAccessLevel.TEAM, AppIcons.peopleOutlined))
                }
                add(ownerLinkOption(level, onEvent, NoteAccessLevel.ANYONE, AppIcons.linkOutlined))
            }))
            // Invite needs both teamAvailable and canInviteTeammates. Because the section is added
            // only when non-empty, the menu never shows an empty second section.
            val invite = if (state.teamAvailable && state.canInviteTeammates) {
                listOf(
                    menuAction(
                        id = "share_sheet_invite_teammates",
                        title = stringResource(Res.string.share_sheet_invite_teammates),
                        icon = AppIcons.addOutlined,
                        onClick = { onEvent(Event.OnInviteTeammate) },
                    ),
                )
            } else {
                emptyList()
            }
            if (invite.isNotEmpty()) {
                add(MenuSection(actions = invite))
            }
        },
        modifier = Modifier.fillMaxWidth(),
        anchor = {
            LinkAccessContent(
                level = level,
                busy = busy,
                showChevron = true,
                modifier = Modifier.clickable(
                    enabled = !busy,
                    role = Role.Button,
                    onClick = { menuExpanded = true },
                ),
            )
        },
    )
}

/**
 * Builds one level option. The id comes from the enum name, so TEAM gives
 * "share_sheet_access_team". It is checked when it equals currentLevel, and a tap sends
 * OnAccessLevelChange even when the current level is picked again.
 */
@Composable
private fun ownerLinkOption(
    currentLevel: NoteAccessLevel,
    onEvent: (Event) -> Unit,
    level: NoteAccessLevel,
    icon: AppIcon,
): MenuAction = menuAction(
    id = "share_sheet_access_${level.name.lowercase()}",
    title = levelLabel(level),
    icon = icon,
    checked = level == currentLevel,
    onClick = { onEvent(Event.OnAccessLevelChange(level)) },
)

/**
 * Maps every NoteAccessLevel to its label. The when is an expression, so adding a level will not
 * compile until it is mapped here.
 */
@Composable
private fun levelLabel(level: NoteAccessLevel): String = stringResource(
    when (level) {
        NoteAccessLevel.RESTRICTED -> Res.string.share_access_level_restricted
        NoteAccessLevel.TEAM -> Res.string.share_access_level_team
        NoteAccessLevel.ANYONE -> Res.string.share_sheet_link_anyone
    },
)

/**
 * Shared by the owner anchor, the owner retry row and the non-owner row; only the owner anchor
 * passes showChevron.
 */
@Composable
private fun LinkAccessContent(
    level: NoteAccessLevel?,
    modifier: Modifier = Modifier,
    note: String? = null,
    busy: Boolean = false,
    showChevron: Boolean = false,
) {
    // The value prefers the level's label and falls back to note. For example, level null with
    // note null gives an empty value, and a TEAM level gives the TEAM label even if a note is
    // passed.
    AccessRow(
        icon = AppIcons.lock,
        label = stringResource(Res.string.share_sheet_link_access),
        value = level?.let { levelLabel(it) } ?: note,
        modifier = modifier,
    ) {
        // Busy takes precedence over the chevron; when neither applies, the trailing slot stays
        // empty.
        when {
            busy -> {
                val statusDescription = stringResource(Res.string.share_sheet_link_busy_cd)
                AppCircularProgressIndicator(
                    modifier = Modifier
                        .size(20.dp)
                        .semantics { contentDescription = statusDescription },
                    strokeWidth = 2.dp,
                )
            }

            showChevron -> Chevron()
        }
    }
}

/**
 * Card-row version of a sheet action. It shows a tappable row with a chevron and sends that item's
 * event.
 */
@Composable
private fun ActionRow(
    item: AccessMenuItem,
    state: State,
    onEvent: (Event) -> Unit,
) {
    // The share-text icon depends on the platform OS: Android gets the generic share icon and
    // every other OS gets the iOS share icon.
    val (icon, label, event) = when (item) {
        AccessMenuItem.SHARE_TEXT -> Triple(
            if (platform.os == AppPlatform.ANDROID) AppIcons.share else AppIcons.iosShare,
            stringResource(Res.string.share_sheet_action_share_text),
            Event.OnShareText,
        )

        AccessMenuItem.COPY_NOTES -> Triple(
            AppIcons.copy,
            stringResource(Res.string.share_access_copy_notes),
            Event.OnCopyNotes,
        )

        AccessMenuItem.EMAIL -> Triple(
            AppIcons.emailOutlined,
            stringResource(Res.string.share_sheet_action_email),
            Event.OnEmailAll,
        )

        AccessMenuItem.EXPORT -> Triple(
            AppIcons.descriptionOutlined,
            stringResource(Res.string.share_sheet_action_export),
            Event.OnExport,
        )

        AccessMenuItem.LEAVE -> Triple(
            AppIcons.logout,
            stringResource(Res.string.share_access_leave),
            Event.OnLeaveNote,
        )
    }
    // These enabled rules match menuItem. Share text and export are always enabled, copy needs
    // notes, and email and leave are blocked while their own operation runs.
    val enabled = when (item) {
        AccessMenuItem.SHARE_TEXT -> true
        AccessMenuItem.COPY_NOTES -> state.hasNotes
        AccessMenuItem.EMAIL -> !state.emailBusy
        AccessMenuItem.EXPORT -> true
        AccessMenuItem.LEAVE -> !state.isLeaving
    }
    // The value is always null, so the right side holds only the chevron.
    AccessRow(
        icon = icon,
        label = label,
        value = null,
        modifier = Modifier.clickable(
            enabled = enabled,
            role = Role.Button,
            onClick = { onEvent(event) },
        ),
    ) {
        Chevron()
    }
}

/**
 * Entry row into the people screen. It shows the member count and a marker for pending requests;
 * tapping is always enabled.
 */
@Composable
private fun PeopleEntryRow(state: State, onClick: () -> Unit) {
    AccessRow(
        icon = AppIcons.peopleOutlined,
        label = stringResource(Res.string.share_access_people),
        value = state.peopleCount?.let {
            // The count both picks the plural form and fills the text. For example, 1 and 3 may
            // use different forms, and a null count leaves the value empty.
            pluralStringResource(Res.plurals.share_access_people_count, it, it)
        },
        modifier = Modifier.clickable(role = Role.Button, onClick = onClick),
    ) {
        // The dot is drawn before the chevron and carries a content description, so the pending
        // state is announced as well as shown.
        if (state.hasPendingRequests) {
            val statusDescription = stringResource(Res.string.share_access_request_waiting_cd)
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(MaterialTheme.colorScheme.primary, CircleShape)
                    .semantics { contentDescription = statusDescription },
            )
            Spacer(Modifier.width(8.dp))
        }
        Chevron()
    }
}

/**
 * Decorative trailing arrow in the muted color, with no content description.
 */
@Composable
internal fun Chevron() {
    Icon(
        imageVector = AppIcons.chevronRight.material,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Common row layout with a leading icon, a label, a value and a trailing slot, at least 56dp tall.
 */
@Composable
private fun AccessRow(
    icon: AppIcon,
    label: String,
    value: String?,
    modifier: Modifier = Modifier,
    trailing: @Composable () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon.material,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(12.dp))
        Text(text = label, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.width(12.dp))
        // Only the value is weighted, so the label keeps its full width and the value takes what
        // is left. The value is right-aligned and cut with an ellipsis after two lines.
        Text(
            text = value.orEmpty(),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.width(8.dp))
        trailing()
    }
}

/**
 * Overflow menu with the sheet's actions; LEAVE is placed in its own trailing section.
 */
@Composable
public fun AccessSheetMenu(
    state: State,
    onEvent: (Event) -> Unit,
) {
    // Expansion is local to this composable, so each AccessSheetMenu instance opens and closes on
    // its own.
    var expanded by remember { mutableStateOf(false) }
    val label = stringResource(Res.string.share_access_menu_cd)
    // partition keeps the original order within each half. For example, [SHARE_TEXT, LEAVE,
    // EXPORT] gives main [SHARE_TEXT, EXPORT] and trailing [LEAVE].
    val (trailing, main) = state.menuItems.partition { it == AccessMenuItem.LEAVE }
    AppMenu(
        expanded = expanded,
        onDismiss = { expanded = false },
        sections = listOfNotNull(
            MenuSection(
                actions = main.map { item -> menuItem(onEvent, state, item) },
            ),
            trailing.takeIf { it.isNotEmpty() }?.let {
                MenuSection(actions = it.map { item -> menuItem(onEvent, state, item) })
            },
        ),
        accessibilityLabel = label,
        anchor = {
            IconButton(onClick = { expanded = true }) {
                Icon(AppIcons.moreVert.material, contentDescription = label)
            }
        },
    )
}

/**
 * Turns an AccessMenuItem into a MenuAction using the same icons, labels, events and enabled rules
 * as ActionRow.
 */
@Composable
private fun menuItem(
    onEvent: (Event) -> Unit,
    state: State,
    item: AccessMenuItem,
): MenuAction = when (item) {
    AccessMenuItem.SHARE_TEXT -> menuAction(
        id = "share_sheet_share_text",
        title = stringResource(Res.string.share_sheet_action_share_text),
        icon = if (platform.os == AppPlatform.ANDROID) AppIcons.share else AppIcons.iosShare,
        onClick = { onEvent(Event.OnShareText) },
    )

    AccessMenuItem.COPY_NOTES -> menuAction(
        id = "share_sheet_copy_notes",
        title = stringResource(Res.string.share_access_copy_notes),
        icon = AppIcons.copy,
        enabled = state.hasNotes,
        onClick = { onEvent(Event.OnCopyNotes) },
    )

    AccessMenuItem.EMAIL -> menuAction(
        id = "share_sheet_email_notes",
        title = stringResource(Res.string.share_sheet_action_email),
        icon = AppIcons.emailOutlined,
        enabled = !state.emailBusy,
        onClick = { onEvent(Event.OnEmailAll) },
    )

    AccessMenuItem.EXPORT -> menuAction(
        id = "share_sheet_export",
        title = stringResource(Res.string.share_sheet_action_export),
        icon = AppIcons.descriptionOutlined,
        onClick = { onEvent(Event.OnExport) },
    )

    // Built with MenuAction directly because menuAction has no destructive parameter.
    AccessMenuItem.LEAVE -> MenuAction(
        id = "share_sheet_leave_note",
        title = stringResource(Res.string.share_access_leave),
        appIcon = AppIcons.logout,
        destructive = true,
        enabled = !state.isLeaving,
        onClick = { onEvent(Event.OnLeaveNote) },
    )
}

/**
 * Defaults to enabled and unchecked; only level options pass checked, and only items with a busy
 * or empty case pass enabled.
 */
private fun menuAction(
    id: String,
    title: String,
    icon: AppIcon,
    enabled: Boolean = true,
    checked: Boolean = false,
    onClick: () -> Unit,
): MenuAction = MenuAction(
    id = id,
    title = title,
    onClick = onClick,
    enabled = enabled,
    appIcon = icon,
    checked = checked,
)
