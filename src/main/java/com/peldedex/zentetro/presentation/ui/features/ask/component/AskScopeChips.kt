/*
 * Renders a row of two chips that set the scope of an Ask query: one for the time range and one
 * for the folder filter. The caller owns both selections. The range chip opens a local menu and
 * reports each pick through onRangeSelected, while the folder chip only forwards its click to
 * onFoldersClick. The range menu is built from AskTimeRange.entries in enum order, once as
 * MenuAction items and once as DropdownMenuItems that share the same index order. The folder
 * chip's label comes from intersecting the selected ids with the known folders.
 */
package com.peldedex.zentetro.presentation.ui.features.ask.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.ask.AskTimeRange
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.overlay.BlockOverlays
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppMenu
import com.peldedex.zentetro.presentation.ui.component.platform.MenuAction
import com.peldedex.zentetro.presentation.ui.component.platform.MenuSection
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.features.ask.FolderUi

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ask_range_all_time
import zentetro.composeapp.generated.resources.ask_range_last_30_days
import zentetro.composeapp.generated.resources.ask_range_last_7_days
import zentetro.composeapp.generated.resources.ask_range_today
import zentetro.composeapp.generated.resources.ask_scope_folders_cd
import zentetro.composeapp.generated.resources.ask_scope_range_cd
import zentetro.composeapp.generated.resources.ask_folders_all
import zentetro.composeapp.generated.resources.ask_folders_name_more

import org.jetbrains.compose.resources.stringResource

/**
 * Localized label for an Ask time range.
 */
@Composable
fun askRangeLabel(range: AskTimeRange): String =
    stringResource(
        when (range) {
            // The when is used as an expression over an enum, so it must be exhaustive, and adding
            // an AskTimeRange entry without a branch here fails to compile.
            AskTimeRange.TODAY -> Res.string.ask_range_today
            AskTimeRange.LAST_7_DAYS -> Res.string.ask_range_last_7_days
            AskTimeRange.LAST_30_DAYS -> Res.string.ask_range_last_30_days
            AskTimeRange.ALL_TIME -> Res.string.ask_range_all_time
        },
    )

/**
 * Holds no selection state of its own: range and folderIds come from the caller, and changes are
 * reported only through the two callbacks.
 */
@Composable
fun AskScopeChips(
    range: AskTimeRange,
    folderIds: Set<Long>,
    folders: List<FolderUi>,
    onRangeSelected: (AskTimeRange) -> Unit,
    onFoldersClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only whether the range menu is expanded is kept here, and remember resets it to closed
    // whenever this composable leaves the composition.
    var rangeMenuOpen by remember { mutableStateOf(false) }
    val rangeLabel = askRangeLabel(range)
    val rangeCd = stringResource(Res.string.ask_scope_range_cd)
    val folderCd = stringResource(Res.string.ask_scope_folders_cd)
    // Keeps the order of folders, not of folderIds, and silently drops selected ids that match no
    // known folder.
    val selectedFolderNames = folders.filter { it.id in folderIds }.map { it.name }
    val folderLabel =
        when {
            // A selection that matches nothing falls back to the "all folders" label, for example
            // folderIds = {5} when no folder has id 5.
            folderIds.isEmpty() || selectedFolderNames.isEmpty() ->
                stringResource(Res.string.ask_folders_all)
            // For two or more matches, the else branch shows the first name plus the count of the
            // others, so three selected folders give the first name and 2.
            selectedFolderNames.size == 1 -> selectedFolderNames.first()
            else ->
                stringResource(
                    Res.string.ask_folders_name_more,
                    selectedFolderNames.first(),
                    selectedFolderNames.size - 1,
                )
        }

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Each action id is the enum name in lower case after a prefix, so LAST_7_DAYS becomes
        // "ask_range_last_7_days". Only the entry equal to range is marked checked.
        val rangeActions =
            AskTimeRange.entries.map { option ->
                MenuAction(
                    id = "ask_range_${option.name.lowercase()}",
                    title = askRangeLabel(option),
                    checked = option == range,
                    onClick = { onRangeSelected(option) },
                )
            }
        // materialContent reads rangeActions[index] while iterating AskTimeRange.entries again.
        // This lines up only because both loops walk the same enum in the same order.
        AppMenu(
            expanded = rangeMenuOpen,
            onDismiss = { rangeMenuOpen = false },
            sections =
                listOf(
                    MenuSection(
                        actions = rangeActions,
                    ),
                ),
            accessibilityLabel = "$rangeCd: $rangeLabel",
            materialContent = {
                BlockOverlays("ask_range")
                AskTimeRange.entries.forEachIndexed { index, option ->
                    DropdownMenuItem(
                        text = { Text(rangeActions[index].title) },
                        onClick = {
                            rangeMenuOpen = false
                            onRangeSelected(option)
                        },
                        trailingIcon = {
                            // Check mark on the currently selected range
                            if (option == range) {
                                // The check icon gets a null content description, so the icon adds
                                // nothing to what accessibility services read.
                                PlatformIcon(AppIcons.check, null, Modifier.size(18.dp))
                            }
                        },
                    )
                }
            },
            anchor = {
                AssistChip(
                    onClick = { rangeMenuOpen = true },
                    label = { Text(rangeLabel, maxLines = 1) },
                    trailingIcon = {
                        PlatformIcon(AppIcons.expandMore, null, Modifier.size(16.dp))
                    },
                    modifier =
                    Modifier.semantics {
                        // This is the same "label: current range" text passed as
                        // accessibilityLabel, so the chip and the menu describe the range the same
                        // way.
                        contentDescription = "$rangeCd: $rangeLabel"
                    },
                )
            },
        )

        // The folder chip has no local menu, so what happens on a tap is decided entirely by
        // onFoldersClick.
        AssistChip(
            onClick = onFoldersClick,
            label = { Text(folderLabel, modifier = Modifier.replayMask(), maxLines = 1) },
            trailingIcon = {
                PlatformIcon(AppIcons.expandMore, null, Modifier.size(16.dp))
            },
            modifier =
            Modifier.semantics {
                // The description reuses the derived folderLabel, so it follows the same fallback
                // and count rules as the visible text.
                contentDescription = "$folderCd: $folderLabel"
            },
        )
    }
}
