/*
 * Builds the Home screen's bottom row: a square "+" button that opens an add menu, a square import
 * button, and a record button that fills the remaining width and whose look follows a
 * RecordButtonState. showHomeActionRow decides whether the row is shown. HomeActionRow lays the
 * row out and holds its only local state, whether the add menu is expanded. The menu entries are
 * given to AppMenu twice, once as MenuSection/MenuAction data and once as materialContent
 * composables, and both are built from the same resolved strings. The "+" button reports its root
 * position and pixel size through onPlusPositioned, and all three buttons carry overlay anchors.
 * Previews show the row idle, recording and paused.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.overlay.OverlayAnchor
import com.peldedex.zentetro.presentation.overlay.overlayAnchor
import com.peldedex.zentetro.presentation.ui.component.NewBadge
import com.peldedex.zentetro.presentation.ui.component.RecordHollowCircle
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.component.platform.MenuAction
import com.peldedex.zentetro.presentation.ui.component.platform.MenuSection
import com.peldedex.zentetro.presentation.ui.component.state.createSolidCircle
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme
import com.peldedex.zentetro.presentation.ui.theme.recordContainerColor
import com.peldedex.zentetro.presentation.ui.theme.recordIconColor

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.call_recording
import zentetro.composeapp.generated.resources.call_recording_description
import zentetro.composeapp.generated.resources.f7_add_menu_cd
import zentetro.composeapp.generated.resources.f7_record_active_cd
import zentetro.composeapp.generated.resources.f7_record_paused_cd
import zentetro.composeapp.generated.resources.import_audio
import zentetro.composeapp.generated.resources.paused
import zentetro.composeapp.generated.resources.record
import zentetro.composeapp.generated.resources.write_note
import zentetro.composeapp.generated.resources.write_note_description

import org.jetbrains.compose.resources.stringResource
import org.jetbrains.compose.ui.tooling.preview.Preview

// Shared shape so the square buttons and the record button have the same corners.
private val ActionShape = RoundedCornerShape(16.dp)

/**
 * Whether the bottom action row is shown: only on the Home tab, and not while
 * selection mode or search is active.
 */
fun showHomeActionRow(
    isOnHomeTab: Boolean,
    selectionModeActive: Boolean,
    searchActive: Boolean,
): Boolean = isOnHomeTab && !selectionModeActive && !searchActive

/**
 * Row at the bottom of the Home screen: a "+" button that opens a menu (call recording,
 * writing a note), an import button and the record button.
 */
@Composable
fun HomeActionRow(
    recordState: RecordButtonState,
    onRecord: () -> Unit,
    onImport: () -> Unit,
    onWriteNote: () -> Unit,
    onCallRecording: () -> Unit,
    showCallRecordingNew: Boolean,
    modifier: Modifier = Modifier,
    showCallRecording: Boolean = true,
    onAddMenuOpen: () -> Unit = {},
    onPlusPositioned: (Offset, Float, Float) -> Unit = { _, _, _ -> },
) {
    // With 16dp side padding and 12dp gaps, the row's height sets the size of both square buttons,
    // and the record button takes whatever width is left.
    Row(
        modifier = modifier
            .fillMaxWidth()
            // IntrinsicSize.Min caps the record button's height to the square
            // button's, so neither grows taller.
            .height(IntrinsicSize.Min)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The anchor click sets this to true. onDismiss and both materialContent item clicks set
        // it back to false, and the item clicks do so before calling their callback.
        var menuExpanded by remember { mutableStateOf(false) }

        // This one label serves both as the menu's accessibilityLabel and as the "+" button's
        // content description, so both expose the same text.
        val addMenuCd = stringResource(Res.string.f7_add_menu_cd)

        // Menu entries: call recording (optional) on top, "write note" below it.
        val callTitle = stringResource(Res.string.call_recording)
        // The title and subtitle strings are resolved once here and shared by the data list and
        // materialContent, so both renderings show identical text.
        val callSubtitle = stringResource(Res.string.call_recording_description)
        val writeTitle = stringResource(Res.string.write_note)
        val writeSubtitle = stringResource(Res.string.write_note_description)
        // This list describes the same entries as materialContent below. Both must keep the call
        // entry behind showCallRecording and the same order, or the two menu renderings will
        // differ.
        val addMenuSections = listOf(
            MenuSection(
                actions = buildList {
                    // When showCallRecording is false, the section holds one action (write note)
                    // instead of two, with call first and write second.
                    if (showCallRecording) {
                        add(
                            MenuAction(
                                id = "home_add_call",
                                title = callTitle,
                                icon = AppIcons.phone.material,
                                "phone",
                                subtitle = callSubtitle,
                                onClick = onCallRecording,
                            ),
                        )
                    }
                    // The write-note action is added unconditionally, so the section is never
                    // empty.
                    add(
                        MenuAction(
                            id = "home_add_write",
                            title = writeTitle,
                            subtitle = writeSubtitle,
                            appIcon = AppIcons.compose,
                            onClick = onWriteNote,
                        ),
                    )
                },
            ),
        )

        // fillMaxHeight lets the anchor stretch to the row's intrinsic height. The anchor's
        // onGloballyPositioned reports positionInRoot plus width and height in pixels after each
        // layout pass. For example, a 56dp button at density 2 reports 112f by 112f. Its click
        // both expands the menu and calls onAddMenuOpen.
        AppMenu(
            expanded = menuExpanded,
            onDismiss = { menuExpanded = false },
            sections = addMenuSections,
            modifier = Modifier.fillMaxHeight(),
            onOpen = onAddMenuOpen,
            accessibilityLabel = addMenuCd,
            materialShape = RoundedCornerShape(14.dp),
            materialContainerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(3.dp),
            materialContent = {
                // Keeps overlays off the open add menu.
                BlockOverlays(reason = "home_add_menu")
                if (showCallRecording) {
                    // Only the call entry can show the NEW badge, and showCallRecordingNew drives
                    // it. The write entry always passes false.
                    AddMenuItem(
                        icon = AppIcons.phone.material,
                        title = callTitle,
                        subtitle = callSubtitle,
                        showNew = showCallRecordingNew,
                        onClick = {
                            menuExpanded = false
                            onCallRecording()
                        },
                    )
                }
                AddMenuItem(
                    icon = AppIcons.editOutlined.material,
                    title = writeTitle,
                    subtitle = writeSubtitle,
                    showNew = false,
                    onClick = {
                        menuExpanded = false
                        onWriteNote()
                    },
                )
            },
            anchor = {
                SquareActionButton(
                    onClick = {
                        menuExpanded = true
                        onAddMenuOpen()
                    },
                    icon = AppIcons.addFilled.material,
                    contentDescription = addMenuCd,
                    modifier = Modifier
                        .overlayAnchor(OverlayAnchor.HOME_PLUS)
                        .onGloballyPositioned { coords ->
                            onPlusPositioned(
                                coords.positionInRoot(),
                                coords.size.width.toFloat(),
                                coords.size.height.toFloat(),
                            )
                        },
                )
            },
        )

        // Import button, right of the "+" menu button.
        SquareActionButton(
            onClick = onImport,
            icon = AppIcons.upload.material,
            contentDescription = stringResource(Res.string.import_audio),
            modifier = Modifier.overlayAnchor(OverlayAnchor.HOME_IMPORT),
        )

        // Worked example: on a 360dp row, the padding leaves 328dp. Two 56dp squares and two 12dp
        // gaps leave 192dp for this button.
        RecordButton(
            state = recordState,
            onClick = onRecord,
            // Take all the width left over after the two equal square buttons.
            modifier = Modifier.weight(1f),
        )
    }
}

/** A square icon button derived from the row height (so it matches the record button's). */
@Composable
private fun SquareActionButton(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters. heightIn sets a 56dp floor, fillMaxHeight takes the row height, then
    // aspectRatio with matchHeightConstraintsFirst sets width equal to that height. A 56dp-tall
    // row gives a 56 by 56 button.
    Button(
        onClick = onClick,
        contentPadding = PaddingValues(0.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.secondary,
            contentColor = MaterialTheme.colorScheme.onSecondary,
        ),
        shape = ActionShape,
        modifier = modifier.heightIn(min = 56.dp).fillMaxHeight().aspectRatio(1f, matchHeightConstraintsFirst = true),
    ) {
        // Zero content padding keeps this 24dp icon centred in the square, whatever the button's
        // size.
        Icon(icon, contentDescription = contentDescription, modifier = Modifier.size(24.dp))
    }
}

/** A two-line dropdown entry (icon + title + muted subtitle), optionally with a "NEW" badge. */
@Composable
private fun AddMenuItem(
    icon: ImageVector,
    title: String,
    subtitle: String,
    showNew: Boolean,
    onClick: () -> Unit,
) {
    // Each entry has a leading icon tinted with the primary colour and has no description of its
    // own, because the title text labels it.
    DropdownMenuItem(
        text = {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the title take the space before the badge so the badge stays
                    // at the trailing edge. Long titles wrap to two lines, then end with an
                    // ellipsis.
                    Text(
                        title,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.weight(1f),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The 8dp spacer and the badge are added only when showNew is true; otherwise
                    // the title fills the whole row.
                    if (showNew) {
                        Spacer(Modifier.width(8.dp))
                        NewBadge()
                    }
                }
                // The subtitle sets no maxLines, so it wraps as far as its text needs.
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        leadingIcon = { Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary) },
        onClick = onClick,
    )
}

/**
 * Maps a RecordButtonState to colours, a label, an icon and a screen-reader description.
 * inProgress is checked before paused wherever both are tested, so inProgress wins if both are
 * set.
 */
@Composable
private fun RecordButton(
    state: RecordButtonState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // active only picks the colours. The icon is chosen separately from inProgress or paused. So a
    // state with idle false and neither flag set gets record colours, the hollow circle and the
    // "record" label.
    val active = !state.idle
    // Worked example: inProgress with elapsed "00:42" shows "00:42". Paused shows the paused
    // string. Any other state shows the record string.
    val label = when {
        state.inProgress -> state.elapsed
        state.paused -> stringResource(Res.string.paused)
        else -> stringResource(Res.string.record)
    }
    // Null when neither recording nor paused. The semantics block then leaves the button labelled
    // by its visible text.
    val activeCd = when {
        // The elapsed value is passed into the formatted description, so screen readers hear the
        // running time.
        state.inProgress -> stringResource(Res.string.f7_record_active_cd, state.elapsed)
        state.paused -> stringResource(Res.string.f7_record_paused_cd)
        else -> null
    }

    // Clipping to ActionShape keeps the button's ripple and overlay inside the same rounded
    // corners as the square buttons.
    Box(
        modifier = modifier
            .clip(ActionShape)
            .heightIn(min = 56.dp)
            // Overlay anchor on the whole button.
            .overlayAnchor(OverlayAnchor.HOME_RECORD),
    ) {
        // When active, the button uses the record colour pair. Otherwise it uses onSurface as the
        // container and surface as the content, an inverted pair.
        Button(
            onClick = onClick,
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (active) recordContainerColor
                else MaterialTheme.colorScheme.onSurface,
                contentColor = if (active) recordIconColor
                else MaterialTheme.colorScheme.surface,
            ),
            shape = ActionShape,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                // Label the button for screen readers while recording or paused.
                .semantics {
                    // The description is only assigned when non-null, so idle leaves any
                    // description merged from the Text in place.
                    if (activeCd != null) {
                        contentDescription = activeCd
                    }
                },
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                // While recording or paused, a 12dp solid circle is drawn inside a 24dp icon box.
                if (state.inProgress || state.paused) {
                    // Recording or paused: a solid shape; idle shows the hollow circle.
                    Icon(createSolidCircle(12.dp), contentDescription = null, modifier = Modifier.size(24.dp))
                } else {
                    RecordHollowCircle()
                }
                // An 8dp gap separates the circle from the label in every state.
                Spacer(Modifier.width(8.dp))
                // weight(1f) with one line and an ellipsis keeps a long elapsed time or label from
                // pushing the circle out of the button.
                Text(
                    label,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = Modifier.weight(1f),
                )
            }
        }

    }
}

// ── Previews (idle / recording / paused) ─────────────────────

@Composable
private fun HomeActionRowPreview(state: RecordButtonState) {
    // Wraps the row in the app theme, so theme colours such as recordContainerColor resolve as
    // they do in the app.
    ZenteTroTheme {
        // Leaves showCallRecording at its default of true and sets showCallRecordingNew to true,
        // so the menu would show both entries with the NEW badge.
        HomeActionRow(
            recordState = state,
            onRecord = {},
            onImport = {},
            onWriteNote = {},
            onCallRecording = {},
            showCallRecordingNew = true,
            modifier = Modifier.padding(vertical = 16.dp),
        )
    }
}

/**
 * Idle state with an empty elapsed value: shows the hollow circle, the "record" label and the
 * inverted colours.
 */
@Preview
@Composable
private fun HomeActionRowIdlePreview() =
    HomeActionRowPreview(RecordButtonState(idle = true, inProgress = false, paused = false, elapsed = ""))

/**
 * Recording at "00:42": the label shows the time, the circle is solid, and the record colours
 * apply.
 */
@Preview
@Composable
private fun HomeActionRowRecordingPreview() =
    HomeActionRowPreview(RecordButtonState(idle = false, inProgress = true, paused = false, elapsed = "00:42"))

/**
 * Paused with elapsed "00:42": the paused string replaces the time, even though elapsed is set.
 */
@Preview
@Composable
private fun HomeActionRowPausedPreview() =
    HomeActionRowPreview(RecordButtonState(idle = false, inProgress = false, paused = true, elapsed = "00:42"))
