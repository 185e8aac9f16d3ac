package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The leading checkbox of a note row while the notes list is in selection mode. */
@Composable
fun SelectionCheckbox(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Stateless: the caller owns checked and must update it in onCheckedChange, or the box never
    // changes.
    Checkbox(checked = checked, onCheckedChange = onCheckedChange, modifier = modifier)
}
