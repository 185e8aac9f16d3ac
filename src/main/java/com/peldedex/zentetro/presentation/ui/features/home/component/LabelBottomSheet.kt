/*
 * Shows a bottom sheet where the user picks one label to filter by, or none. LabelBottomSheet
 * builds a header with an edit button and a lazy list. The list's first row stands for no label,
 * and labelItemContent adds one row per label after it. The sheet keeps no selection state of its
 * own: the caller passes selectedLabelId and receives every tap through onLabelSelected. A radio
 * therefore changes only after the caller recomposes the sheet with the new id.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.presentation.ui.component.platform.AppSheet
import database.Label
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.all_notes
import zentetro.composeapp.generated.resources.labels
import org.jetbrains.compose.resources.stringResource

/**
 * Нижняя шторка выбора метки.
 *
 * Отображает заголовок «Метки», иконку редактирования,
 * список существующих меток с [RadioButton] и пункт «Все заметки».
 * Вызывает [onLabelSelected] с `null` при выборе пункта «Все заметки».
 */
@Composable
fun LabelBottomSheet(
    sheetState: SheetState,
    labels: List<Label>,
    selectedLabelId: Int?,
    onLabelSelected: (Int?) -> Unit,
    onEditLabelsClick: () -> Unit,
    onDismiss: () -> Unit
) {
    // Dismissal goes straight to the caller's onDismiss, so the caller decides whether the sheet
    // is closed.
    AppSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        testTag = "label_sheet",
        containerColor = Color.Transparent
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween puts the title at the start of the row and pushes the edit button to
            // the far end.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(Res.string.labels),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold
                )

                IconButton(onClick = onEditLabelsClick) {
                    Icon(
                        imageVector = Icons.Outlined.Edit,
                        contentDescription = "Редактировать метки"
                    )
                }
            }

            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
            ) {
                // The no-label row always comes first and is selected only while selectedLabelId
                // is null. clickable is applied before the vertical padding, so the 14 dp above
                // and below the row also respond to taps.
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onLabelSelected(null) }
                            .padding(vertical = 14.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // With onClick set to null, the radio only shows the state, and the row's
                        // clickable handles the tap.
                        RadioButton(
                            selected = selectedLabelId == null,
                            onClick = null
                        )
                        Text(
                            text = stringResource(Res.string.all_notes),
                            modifier = Modifier.padding(start = 12.dp),
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }

                items(labels) { label ->
                    labelItemContent(label, onLabelSelected, selectedLabelId)
                }

                // When the list is empty, this placeholder appears below the no-label row, which
                // stays visible and selectable.
                if (labels.isEmpty()) {
                    item {
                        Text(
                            text = "Нет меток",
                            style = MaterialTheme.typography.bodyLarge,
                            color = androidx.compose.ui.graphics.Color.Gray
                        )
                    }
                }
            }
        }
    }

    // This call sits outside AppSheet, so it is part of this composable's own composition rather
    // than the sheet's content.
    TrackScreenViewEvent(screenName = "LabelBottomSheet")
}

/** One label row of the sheet: the radio shows whether it is the selected label, and a tap selects it. */
@Composable
private fun labelItemContent(
    label: Label,
    onLabelSelected: (Int?) -> Unit,
    selectedLabelId: Int?
) {
    // The same id.toInt() conversion is used both for the callback and for the selected check. For
    // example, a label with id 7 sends 7 when tapped and shows as selected when selectedLabelId is
    // 7.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onLabelSelected(label.id.toInt()) }
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Several rows would never be selected at once here, because each row compares against the
        // single selectedLabelId.
        RadioButton(
            selected = selectedLabelId == label.id.toInt(),
            onClick = null
        )
        Text(
            text = label.name,
            modifier = Modifier.padding(start = 12.dp),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
