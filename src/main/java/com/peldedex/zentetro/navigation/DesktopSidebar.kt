/*
 * Renders the desktop app's left-hand navigation panel, switching between a wide sidebar and a
 * narrow icon rail according to the expanded flag that the caller owns. DesktopSidebar holds no
 * state of its own: it sizes and animates the Surface, then passes its parameters to
 * ExpandedSidebar or CollapsedRail. Those two turn clicks into calls to the caller's callbacks or
 * into writes to tabNavigator.current. Both layouts use the same recording colour rules and the
 * same Home-only select and sort controls, while only the expanded one lists folders or labels and
 * shows elapsed recording time.
 */
package com.peldedex.zentetro.navigation

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.navigator.tab.Tab
import cafe.adriel.voyager.navigator.tab.TabNavigator

import com.peldedex.zentetro.domain.model.folder.FolderSummary
import com.peldedex.zentetro.platform.desktopTitleBarTopPadding
import com.peldedex.zentetro.presentation.ui.component.RecordHollowCircle
import com.peldedex.zentetro.presentation.ui.component.state.createSolidCircle
import com.peldedex.zentetro.presentation.utils.verticalColumnScrollbar

import database.Label

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.all_folders
import zentetro.composeapp.generated.resources.all_labels
import zentetro.composeapp.generated.resources.import_note
import zentetro.composeapp.generated.resources.labels
import zentetro.composeapp.generated.resources.new_folder
import zentetro.composeapp.generated.resources.paused
import zentetro.composeapp.generated.resources.record
import zentetro.composeapp.generated.resources.select_icon
import zentetro.composeapp.generated.resources.select_mode
import zentetro.composeapp.generated.resources.shared_with_me_title
import zentetro.composeapp.generated.resources.sidebar_icon
import zentetro.composeapp.generated.resources.sort_list
import zentetro.composeapp.generated.resources.write_note

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * Stateless entry point: every value shown and every action taken flows through the parameters.
 * The optional folder, shared-with-me, new-folder and sort inputs default to null or empty
 * lambdas. A null leaves out its row in the expanded layout.
 */
@Composable
fun DesktopSidebar(
    tabNavigator: TabNavigator,
    expanded: Boolean,
    onToggleExpanded: () -> Unit,
    onWriteNote: () -> Unit,
    onRecord: () -> Unit,
    onImport: () -> Unit,
    onToggleSelectMode: () -> Unit,
    onLabelSelected: (Int?) -> Unit,
    recordingInProgress: Boolean,
    recordingPaused: Boolean,
    recordingIdle: Boolean,
    elapsedTime: String,
    labels: List<Label>,
    selectedLabelId: Int?,
    isInSelectionMode: Boolean,
    onShowSortBottomSheet: () -> Unit = {},
    sortOptionLabel: String = "",
    folders: List<FolderSummary>? = null,
    onNewFolder: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    sharedWithMeCount: Int? = null,
    onOpenSharedWithMe: () -> Unit = {},
    onShowFolders: () -> Unit = {},
) {
    // Only these two tabs are offered, and both layouts iterate this list in order, so adding a
    // tab here adds it to the sidebar and the rail alike.
    val navItems = listOf(BottomTabs.HomeTab, BottomTabs.SettingTab)
    // The two fixed widths: 240dp when expanded and 72dp when collapsed. Toggling moves between
    // exactly these values.
    val width = if (expanded) 240.dp else 72.dp

    // animateContentSize comes before the width modifier, so a change from 72dp to 240dp, or back,
    // is animated rather than jumping when expanded flips.
    Surface(
        modifier = modifier
            .fillMaxHeight()
            .animateContentSize()
            .then(if (expanded) Modifier.width(width) else Modifier.width(width)),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) {
        // The expanded flag picks the whole layout, with no intermediate state. The collapsed
        // branch never receives labels, folders, elapsedTime or onLabelSelected, so label
        // filtering can't be reached while collapsed.
        if (expanded) {
            ExpandedSidebar(
                tabNavigator = tabNavigator,
                navItems = navItems,
                onToggleExpanded = onToggleExpanded,
                onWriteNote = onWriteNote,
                onRecord = onRecord,
                onImport = onImport,
                onToggleSelectMode = onToggleSelectMode,
                onLabelSelected = onLabelSelected,
                recordingInProgress = recordingInProgress,
                recordingPaused = recordingPaused,
                recordingIdle = recordingIdle,
                elapsedTime = elapsedTime,
                labels = labels,
                selectedLabelId = selectedLabelId,
                isInSelectionMode = isInSelectionMode,
                onShowSortBottomSheet = onShowSortBottomSheet,
                sortOptionLabel = sortOptionLabel,
                folders = folders,
                onNewFolder = onNewFolder,
                sharedWithMeCount = sharedWithMeCount,
                onOpenSharedWithMe = onOpenSharedWithMe,
                onShowFolders = onShowFolders,
            )
        } else {
            // Receives only the recording state and the tab, select, sort and action callbacks.
            CollapsedRail(
                tabNavigator = tabNavigator,
                navItems = navItems,
                onToggleExpanded = onToggleExpanded,
                onWriteNote = onWriteNote,
                onRecord = onRecord,
                onImport = onImport,
                onToggleSelectMode = onToggleSelectMode,
                onShowSortBottomSheet = onShowSortBottomSheet,
                isInSelectionMode = isInSelectionMode,
                recordingInProgress = recordingInProgress,
                recordingPaused = recordingPaused,
                recordingIdle = recordingIdle,
            )
        }
    }
}

/**
 * Full-width layout, top to bottom: a toggle, three action buttons and the tab list. On the Home
 * tab it adds the select and sort rows, followed by either the folder list or the label list.
 */
@Composable
private fun ExpandedSidebar(
    tabNavigator: TabNavigator,
    navItems: List<Tab>,
    onToggleExpanded: () -> Unit,
    onWriteNote: () -> Unit,
    onRecord: () -> Unit,
    onImport: () -> Unit,
    onToggleSelectMode: () -> Unit,
    onLabelSelected: (Int?) -> Unit,
    recordingInProgress: Boolean,
    recordingPaused: Boolean,
    recordingIdle: Boolean,
    elapsedTime: String,
    labels: List<Label>,
    selectedLabelId: Int?,
    isInSelectionMode: Boolean,
    onShowSortBottomSheet: () -> Unit,
    sortOptionLabel: String,
    folders: List<FolderSummary>? = null,
    onNewFolder: (() -> Unit)? = null,
    sharedWithMeCount: Int? = null,
    onOpenSharedWithMe: () -> Unit = {},
    onShowFolders: () -> Unit = {},
) {
    // The top padding from desktopTitleBarTopPadding() is applied first, and the 8dp vertical
    // padding is added on top of it. This keeps the toggle clear of the window's title area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = desktopTitleBarTopPadding())
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // Only calls onToggleExpanded, so the sidebar stays expanded until the caller changes the
        // expanded argument.
        IconButton(onClick = onToggleExpanded) {
            Icon(
                painter = painterResource(Res.drawable.sidebar_icon),
                contentDescription = "Collapse sidebar",
                modifier = Modifier.size(18.dp),
            )
        }
        Spacer(modifier = Modifier.height(4.dp))

        // The text follows the order of the when branches. In progress shows elapsedTime as the
        // caller formats it, paused shows the paused string, and anything else shows the record
        // string. If recordingInProgress and recordingPaused are both true, elapsedTime wins.
        val recordButtonText = when {
            recordingInProgress -> elapsedTime
            recordingPaused -> stringResource(Res.string.paused)
            else -> stringResource(Res.string.record)
        }
        // The colour depends only on recordingIdle, while the icon and text depend on
        // recordingInProgress and recordingPaused. The three flags are read independently here, so
        // it is up to the caller to keep them consistent.
        val isRecordingActive = !recordingIdle
        // A click calls onRecord in every state. Whether that starts, pauses or resumes a
        // recording is decided by the caller, not by this button.
        Button(
            onClick = onRecord,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (isRecordingActive) {
                    // Error colours mark any state that is not idle.
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                contentColor = if (isRecordingActive) {
                    MaterialTheme.colorScheme.onError
                } else {
                    MaterialTheme.colorScheme.surface
                },
            ),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Center) {
                // A solid circle shows whenever a recording is in progress or paused. The hollow
                // circle shows otherwise.
                if (recordingInProgress || recordingPaused) {
                    Icon(
                        imageVector = createSolidCircle(10.dp),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                } else {
                    RecordHollowCircle()
                }
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = recordButtonText,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))

        // Uses the same 48dp height and 12dp corners as the record button, so the three action
        // buttons line up as one stack.
        OutlinedButton(
            onClick = onWriteNote,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.secondary,
            ),
        ) {
            Icon(
                imageVector = Icons.Default.Edit,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = stringResource(Res.string.write_note), style = MaterialTheme.typography.labelLarge)
        }
        Spacer(modifier = Modifier.height(8.dp))

        OutlinedButton(
            onClick = onImport,
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.secondary,
            ),
        ) {
            Icon(
                imageVector = Icons.Default.FileDownload,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = stringResource(Res.string.import_note), style = MaterialTheme.typography.labelLarge)
        }
        Spacer(modifier = Modifier.height(12.dp))

        HorizontalDivider()
        Spacer(modifier = Modifier.height(8.dp))

        // A tab is selected when it equals tabNavigator.current. A click assigns the tab directly,
        // and the list recomposes with the new selection.
        navItems.forEach { tab ->
            val selected = tabNavigator.current == tab
            NavigationDrawerItem(
                label = {
                    Text(tab.options.title, style = MaterialTheme.typography.labelLarge)
                },
                selected = selected,
                onClick = { tabNavigator.current = tab },
                modifier = Modifier.padding(vertical = 2.dp),
                icon = {
                    tab.options.icon?.let {
                        // The selected tab switches to tab.FilledIcon(). A tab whose options.icon
                        // is null gets no icon at all, even when it is selected.
                        Icon(
                            painter = if (selected) tab.FilledIcon() else it,
                            contentDescription = tab.options.title,
                            modifier = Modifier.size(24.dp),
                        )
                    }
                },
            )
        }

        // Select mode, sort and the folder or label lists appear only on the Home tab. On the
        // Setting tab the column ends after the tab items.
        if (tabNavigator.current == BottomTabs.HomeTab) {
            // Highlighted while isInSelectionMode is true. The click only reports the toggle and
            // relies on the caller to flip the flag.
            NavigationDrawerItem(
                label = { Text(text = stringResource(Res.string.select_mode)) },
                selected = isInSelectionMode,
                onClick = onToggleSelectMode,
                modifier = Modifier.padding(vertical = 2.dp),
                icon = { Icon(painter = painterResource(Res.drawable.select_icon), contentDescription = null, modifier = Modifier.size(24.dp)) },
            )

            // Never shown as selected. Its text is whatever sortOptionLabel the caller passes, and
            // the click only asks for the sort sheet.
            NavigationDrawerItem(
                label = { Text(text = sortOptionLabel, style = MaterialTheme.typography.labelLarge) },
                selected = false,
                onClick = onShowSortBottomSheet,
                modifier = Modifier.padding(vertical = 2.dp),
                icon = { Icon(painter = painterResource(Res.drawable.sort_list), contentDescription = null, modifier = Modifier.size(24.dp)) },
            )

            // A non-null folders list takes priority, and labels are then ignored even if
            // non-empty. An empty but non-null folders list still draws the heading, the
            // all-folders row and the optional shared-with-me and new-folder rows.
            if (folders != null) {
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider()
                Spacer(modifier = Modifier.height(8.dp))
                // The heading opens the full folder list (rename and delete live there).
                Text(
                    text = stringResource(Res.string.labels),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.clickable(onClick = onShowFolders).padding(horizontal = 12.dp, vertical = 4.dp),
                )
                // weight(1f) gives this list the rest of the column's height, so only the list
                // scrolls while the buttons and tabs above it stay fixed. The scrollbar modifier
                // reads the same scroll state, so it tracks the same offset.
                val folderScrollState = rememberScrollState()
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalColumnScrollbar(folderScrollState)
                        .verticalScroll(folderScrollState),
                ) {
                    // null means no folder filter. This row is selected exactly when
                    // selectedLabelId is null, and a click reports null.
                    NavigationDrawerItem(
                        label = { Text(stringResource(Res.string.all_folders)) },
                        selected = selectedLabelId == null,
                        onClick = { onLabelSelected(null) },
                        modifier = Modifier.padding(vertical = 1.dp).height(40.dp),
                    )
                    // Shown only when a count is supplied. A count of 0 still shows the row, with
                    // the badge "0". The row is never shown as selected.
                    if (sharedWithMeCount != null) {
                        NavigationDrawerItem(
                            label = { Text(stringResource(Res.string.shared_with_me_title)) },
                            selected = false,
                            onClick = onOpenSharedWithMe,
                            modifier = Modifier.padding(vertical = 1.dp).height(40.dp),
                            badge = {
                                Text(
                                    text = sharedWithMeCount.toString(),
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            },
                        )
                    }
                    // Folder ids are converted with toInt so they can be compared with
                    // selectedLabelId. Folders and labels share the onLabelSelected callback and
                    // the same Int id space. For example, selectedLabelId = 5 highlights only the
                    // folder whose id converts to 5.
                    folders.forEach { folder ->
                        val isSelected = selectedLabelId == folder.id.toInt()
                        // The badge shows noteCount as plain text. Long names are cut to one line
                        // with an ellipsis, so every row keeps its 40dp height.
                        NavigationDrawerItem(
                            label = {
                                Text(
                                    text = folder.name,
                                    style = MaterialTheme.typography.bodyMedium,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            },
                            selected = isSelected,
                            onClick = { onLabelSelected(folder.id.toInt()) },
                            modifier = Modifier.padding(vertical = 1.dp).height(40.dp),
                            badge = {
                                Text(
                                    text = folder.noteCount.toString(),
                                    style = MaterialTheme.typography.labelMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            },
                        )
                    }
                    // Appended after all folders, and only when a callback is given.
                    if (onNewFolder != null) {
                        NavigationDrawerItem(
                            label = { Text(stringResource(Res.string.new_folder)) },
                            selected = false,
                            onClick = onNewFolder,
                            modifier = Modifier.padding(vertical = 1.dp).height(40.dp),
                            icon = { Icon(Icons.Default.Add, null, modifier = Modifier.size(16.dp)) },
                        )
                    }
                }
            } else if (labels.isNotEmpty()) {
                // Label mode runs only when folders is null. With an empty labels list, nothing is
                // drawn below the Home controls. Unlike in folder mode, the heading here is not
                // clickable.
                Spacer(modifier = Modifier.height(8.dp))
                HorizontalDivider()
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(Res.string.labels),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                )
                // The same weighted, scrollable layout as the folder list, with its own scroll
                // state.
                val labelsScrollState = rememberScrollState()
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalColumnScrollbar(labelsScrollState)
                        .verticalScroll(labelsScrollState),
                ) {
                    // Clears the filter: selected when selectedLabelId is null, and reports null
                    // on click.
                    NavigationDrawerItem(
                        label = { Text(stringResource(Res.string.all_labels)) },
                        selected = selectedLabelId == null,
                        onClick = { onLabelSelected(null) },
                        modifier = Modifier.padding(vertical = 1.dp).height(40.dp),
                    )
                    // Each label id goes through toInt for both the comparison and the callback,
                    // as the folder rows do. Label rows carry no count badge.
                    labels.forEach { label ->
                        val isSelected = selectedLabelId == label.id.toInt()
                        NavigationDrawerItem(
                            label = {
                                Text(
                                    text = label.name,
                                    style = MaterialTheme.typography.bodyMedium,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            },
                            selected = isSelected,
                            onClick = { onLabelSelected(label.id.toInt()) },
                            modifier = Modifier.padding(vertical = 1.dp).height(40.dp),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Narrow icon-only layout. It offers the same actions as the expanded sidebar but has no text, no
 * elapsed time and no folder or label list.
 */
@Composable
private fun CollapsedRail(
    tabNavigator: TabNavigator,
    navItems: List<Tab>,
    onToggleExpanded: () -> Unit,
    onWriteNote: () -> Unit,
    onRecord: () -> Unit,
    onImport: () -> Unit,
    onToggleSelectMode: () -> Unit,
    onShowSortBottomSheet: () -> Unit,
    isInSelectionMode: Boolean,
    recordingInProgress: Boolean,
    recordingPaused: Boolean,
    recordingIdle: Boolean,
) {
    // Same rule as in the expanded layout: the colours follow recordingIdle alone.
    val isRecordingActive = !recordingIdle
    // Items are centred so they fit the 72dp width.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = desktopTitleBarTopPadding())
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Only requests expansion through onToggleExpanded.
        IconButton(onClick = onToggleExpanded) {
            Icon(
                painter = painterResource(Res.drawable.sidebar_icon),
                contentDescription = "Expand sidebar",
                modifier = Modifier.size(18.dp),
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // No text or elapsed time is shown here. The recording state shows only through the error
        // colours and the solid or hollow circle.
        IconButton(
            onClick = onRecord,
            modifier = Modifier.size(48.dp),
            colors = IconButtonDefaults.iconButtonColors(
                containerColor = if (isRecordingActive) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                contentColor = if (isRecordingActive) {
                    MaterialTheme.colorScheme.onError
                } else {
                    MaterialTheme.colorScheme.surface
                },
            ),
        ) {
            if (recordingInProgress || recordingPaused) {
                Icon(
                    imageVector = createSolidCircle(10.dp),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            } else {
                RecordHollowCircle()
            }
        }

        // Write and import keep their callbacks but lose their labels and outline, and they have
        // no content description.
        IconButton(onClick = onWriteNote, modifier = Modifier.size(48.dp)) {
            Icon(Icons.Default.Edit, contentDescription = null, modifier = Modifier.size(20.dp))
        }

        IconButton(onClick = onImport, modifier = Modifier.size(48.dp)) {
            Icon(Icons.Default.FileDownload, contentDescription = null, modifier = Modifier.size(20.dp))
        }

        Spacer(modifier = Modifier.height(12.dp))
        // The 12dp inset keeps the divider off the edges of the rail.
        HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp))
        Spacer(modifier = Modifier.height(8.dp))

        // A selected tab gets a secondaryContainer background instead of a drawer highlight. As in
        // the expanded list, a click writes tabNavigator.current.
        navItems.forEach { tab ->
            val selected = tabNavigator.current == tab
            IconButton(
                onClick = { tabNavigator.current = tab },
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface,
                ),
            ) {
                tab.options.icon?.let {
                    Icon(
                        painter = if (selected) tab.FilledIcon() else it,
                        contentDescription = tab.options.title,
                        modifier = Modifier.size(24.dp),
                    )
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
        }

        // Same Home-only rule as in the expanded layout.
        if (tabNavigator.current == BottomTabs.HomeTab) {
            Spacer(modifier = Modifier.height(4.dp))
            // The background turns secondaryContainer while isInSelectionMode is true.
            IconButton(
                onClick = onToggleSelectMode,
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = if (isInSelectionMode) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface,
                ),
            ) {
                Icon(painter = painterResource(Res.drawable.select_icon), contentDescription = null, modifier = Modifier.size(24.dp))
            }
            Spacer(modifier = Modifier.height(4.dp))
            // Always drawn on a surface background and never highlighted. The sort icon here is
            // 20dp, smaller than the 24dp select icon.
            IconButton(
                onClick = onShowSortBottomSheet,
                colors = IconButtonDefaults.iconButtonColors(containerColor = MaterialTheme.colorScheme.surface),
            ) {
                Icon(painter = painterResource(Res.drawable.sort_list), contentDescription = null, modifier = Modifier.size(20.dp))
            }
        }
    }
}
