package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.domain.model.FontSize
import com.peldedex.zentetro.presentation.ui.component.platform.CheckedMarker
import com.peldedex.zentetro.presentation.ui.component.sheet.NoteSheet
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.font_size_selector_title

/** The note's text size: every [FontSize], the [current] one checked; a tap reports it through [onSelect]. */
@Composable
internal fun FontSizeSheet(current: FontSize, onSelect: (FontSize) -> Unit, onDismiss: () -> Unit) {
    NoteSheet(onDismiss = onDismiss, title = stringResource(Res.string.font_size_selector_title), blockReason = "note_text_size") {
        FontSize.entries.forEach { size ->
            Row(
                Modifier.fillMaxWidth().selectable(selected = size == current, role = Role.RadioButton) { onSelect(size) }
                    .padding(horizontal = 24.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(size.displayName, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                if (size == current) CheckedMarker()
            }
        }
    }
}
