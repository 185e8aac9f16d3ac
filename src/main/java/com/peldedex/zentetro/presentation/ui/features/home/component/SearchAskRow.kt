package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Height of the search and ask pills. */
internal val RowHeight = 40.dp

/**
 * The row above a notes list: a search pill and, when [onAsk] is given, an "Ask anything" pill.
 * With Ask offered, search shrinks to an icon-only button at the start of the row.
 */
@Composable
fun SearchAskRow(
    onSearch: () -> Unit,
    onAsk: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // spacedBy adds the 8.dp gap only between pills, so a row with one pill has no gap.
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Without Ask, search is the only pill and its weight(1f) gives it the whole row width.
        if (onAsk == null) {
            Surface(
                onClick = onSearch,
                modifier = Modifier.weight(1f),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surfaceVariant,
                content = `ComposableSingletons$SearchAskRowKt`.`lambda$357619375`,
            )
        } else {
            // This pill has no weight, so it keeps its content width and the Ask pill's weight(1f)
            // takes the rest of the row.
            Surface(
                onClick = onSearch,
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surfaceVariant,
                content = `ComposableSingletons$SearchAskRowKt`.`lambda$-2017797873`,
            )
            Surface(
                onClick = onAsk,
                modifier = Modifier.weight(1f),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.surfaceVariant,
                content = `ComposableSingletons$SearchAskRowKt`.`lambda$-1666163509`,
            )
        }
    }
}
