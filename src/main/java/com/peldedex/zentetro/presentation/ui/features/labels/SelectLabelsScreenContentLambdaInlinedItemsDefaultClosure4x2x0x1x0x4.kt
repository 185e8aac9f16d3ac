/*
 * Draws one lazy-list row for the label at a given index, with the label name on the left and a
 * checkbox on the right. Tapping anywhere on the row or on the checkbox sends the same ToggleLabel
 * event to the view model. The checkbox value is read from the selected label ids in the current
 * screen state, so a tap shows up only once that state changes.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.platform.replay.replayMask
import database.Label

// Row for a single label with a checkbox that toggles its selection.
class SelectLabelsScreenContentLambdaInlinedItemsDefaultClosure4x2x0x1x0x4(
    private val items: List<Label>,
    private val viewModel: SelectLabelsViewModel,
    private val stateDelegate: State<SelectLabelsContract.State>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list and must be within items, or this lookup throws.
        val label = items[index]
        // clickable comes before padding in the chain, so the padded area around the content is
        // tappable too.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable {
                        viewModel.setEvent(
                            SelectLabelsContract.Event.ToggleLabel(label),
                        )
                    }.padding(
                        horizontal = 16.dp,
                        vertical = 12.dp,
                    ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label.name,
                modifier = Modifier.replayMask(),
                style = MaterialTheme.typography.bodyLarge,
            )
            // Selection is matched by label id, not by the Label object itself.
            val isSelected =
                stateDelegate.value.selectedLabelIds.contains(label.id)
            Checkbox(
                checked = isSelected,
                onCheckedChange = {
                    viewModel.setEvent(
                        SelectLabelsContract.Event.ToggleLabel(label),
                    )
                },
            )
        }
    }
}
