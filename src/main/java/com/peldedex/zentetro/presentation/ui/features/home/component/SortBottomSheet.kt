/*
 * Shows a sheet that lists every SortOption as a single-choice row and marks the one equal to
 * currentSortOption. The sheet keeps no selection of its own: tapping a row passes that option to
 * onSortOptionSelected, then calls onDismiss, so the caller updates its state and closes the
 * sheet. On Apple-style UI the selected row gets a trailing check icon, while other platforms show
 * a leading radio button on every row. A screen-view event named "SortBottomSheet" is also emitted
 * beside the sheet.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import com.peldedex.zentetro.presentation.ui.component.platform.SheetHeader
import com.peldedex.zentetro.presentation.ui.component.platform.isAppleUi
import com.peldedex.zentetro.presentation.ui.features.home.SortOption
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.sort_by_duration_longest
import zentetro.composeapp.generated.resources.sort_by_duration_shortest
import zentetro.composeapp.generated.resources.sort_by_name_asc
import zentetro.composeapp.generated.resources.sort_by_name_desc
import zentetro.composeapp.generated.resources.sort_by_time_newest
import zentetro.composeapp.generated.resources.sort_by_time_oldest
import zentetro.composeapp.generated.resources.sort_recordings
import org.jetbrains.compose.resources.stringResource

@Composable
fun SortBottomSheet(
    sheetState: SheetState,
    currentSortOption: SortOption,
    onSortOptionSelected: (SortOption) -> Unit,
    onDismiss: () -> Unit
) {
    AppSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        testTag = "sort_sheet"
    ) {
        SheetHeader(title = stringResource(Res.string.sort_recordings))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp)
        ) {
            // Rows appear in the declaration order of SortOption.entries, so reordering the enum
            // constants reorders this list.
            SortOption.entries.forEach { option ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = currentSortOption == option,
                            onClick = {
                                onSortOptionSelected(option)
                                onDismiss()
                            },
                            role = Role.RadioButton
                        )
                        .padding(vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This when covers the enum exhaustively, so adding a SortOption constant will
                    // not compile until it has a label here.
                    val label = when (option) {
                        SortOption.TIME_DESC -> stringResource(Res.string.sort_by_time_newest)
                        SortOption.TIME_ASC -> stringResource(Res.string.sort_by_time_oldest)
                        SortOption.DURATION_DESC -> stringResource(Res.string.sort_by_duration_longest)
                        SortOption.DURATION_ASC -> stringResource(Res.string.sort_by_duration_shortest)
                        SortOption.NAME_DESC -> stringResource(Res.string.sort_by_name_desc)
                        SortOption.NAME_ASC -> stringResource(Res.string.sort_by_name_asc)
                    }
                    val selected = currentSortOption == option
                    // The two branches lay out differently: the Apple style weights the label to
                    // fill the row so the check sits at the trailing edge, while the other style
                    // puts a radio button first.
                    if (isAppleUi()) {
                        Text(
                            text = label,
                            modifier = Modifier.weight(1f).padding(start = 4.dp),
                            style = MaterialTheme.typography.bodyLarge
                        )
                        if (selected) {
                            // The row's selectable semantics already report the selected state, so
                            // the icon carries no description of its own.
                            PlatformIcon(
                                icon = AppIcons.Check,
                                contentDescription = null,
                                tint = MaterialTheme.colorScheme.primary,
                                size = 20.dp
                            )
                        }
                    } else {
                        RadioButton(
                            selected = selected,
                            onClick = null
                        )
                        Text(
                            text = label,
                            modifier = Modifier.padding(start = 12.dp),
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }
    }

    // This call sits outside the AppSheet content lambda, so it belongs to this composable itself
    // rather than to the sheet's body.
    TrackScreenViewEvent(screenName = "SortBottomSheet")
}
