/*
 * Draws one folder entry as a full-width row: a primary-tinted icon, a one-line name that fills
 * the free width, an optional note count, then caller-supplied trailing content. How the row
 * reacts to touch depends on the arguments: it is inert without onClick, a checkbox-role toggle
 * when selected is non-null, and a plain clickable otherwise. When semantics are merged and a
 * count is given, a localized description built from the name and count is set on the row.
 */
package com.peldedex.zentetro.presentation.ui.features.folders.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.Icon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.f1_folders_count_cd

import org.jetbrains.compose.resources.stringResource

@Composable
fun FolderRow(
    name: String,
    modifier: Modifier = Modifier,
    noteCount: Int? = null,
    icon: ImageVector = AppIcons.folderRounded.material,
    nameColor: Color = Color.Unspecified,
    enabled: Boolean = true,
    mergeSemantics: Boolean = true,
    selected: Boolean? = null,
    onClick: (() -> Unit)? = null,
    maskName: Boolean = false,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    // The description is built only when mergeSemantics is true and noteCount is non-null; a count
    // of 0 still produces one.
    val countCd = if (mergeSemantics) {
        noteCount?.let { stringResource(Res.string.f1_folders_count_cd, name, it) }
    } else {
        null
    }

    val baseModifier = modifier
        .fillMaxWidth()
        .alpha(if (enabled) 1f else 0.5f)

    // A null onClick wins even when selected is set, so no toggle appears without a handler. The
    // toggle ignores the new value and only calls onClick, so the caller must flip selected
    // itself.
    val interactive = when {
        onClick == null -> Modifier
        selected != null -> Modifier.toggleable(
            value = selected,
            enabled = enabled,
            role = Role.Checkbox,
            onValueChange = { onClick() },
        )
        else -> Modifier.clickable(enabled = enabled, onClick = onClick)
    }

    val semantics = if (countCd != null) {
        Modifier.semantics { contentDescription = countCd }
    } else {
        Modifier
    }

    // Click handling comes before padding, so the padded area is tappable, and the 48dp minimum
    // height includes the 6dp vertical padding.
    val rowModifier = baseModifier
        .then(interactive)
        .then(semantics)
        .defaultMinSize(minHeight = 48.dp)
        .padding(horizontal = 16.dp, vertical = 6.dp)

    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null description keeps the icon out of accessibility output.
        Icon(icon, null, Modifier.size(22.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Text(
            text = name,
            modifier = Modifier
                .weight(1f)
                .then(
                    if (maskName) {
                        // Only the name is masked; the count stays visible.
                        Modifier.replayMask()
                    } else {
                        Modifier
                    },
                ),
            style = MaterialTheme.typography.bodyLarge,
            color = nameColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The number is shown whatever mergeSemantics is.
        if (noteCount != null) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = noteCount.toString(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The name's weight of 1f pushes trailing content to the row's end.
        trailing()
    }
}
