/*
 * Holds two shared composable lambdas: one with an empty body, and one that shows a NoteRowMenu
 * that stays open, with three fixed entries whose actions do nothing.
 */
package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.unit.DpOffset

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined.trash

internal object ComposableSingletonsNoteRowMenu {
    /**
     * Invoking this lambda emits no UI, because its body is empty.
     */
    internal val `lambda-987372715` = composableLambdaInstance(
        key = -987372715,
        tracked = false
    ) @Composable {}

    internal val `lambda-70845411` = composableLambdaInstance(
        key = 70845411,
        tracked = false
    ) @Composable {
        // The list order is the display order, and only Delete is marked destructive; each
        // remember keeps the same no-op handler across recompositions.
        val entries = listOf(
            NoteRowMenuEntry(
                label = "Open",
                icon = AppIcons.visibility.material,
                onClick = remember {
                    {}
                }
            ),
            NoteRowMenuEntry(
                label = "Rename",
                icon = AppIcons.editOutlined.material,
                onClick = remember {
                    {}
                }
            ),
            NoteRowMenuEntry(
                label = "Delete",
                icon = CupertinoIcons.Outlined.trash,
                destructive = true,
                onClick = remember {
                    {}
                }
            ),
        )
        // Because expanded is fixed at true and onDismiss does nothing, the menu stays open at its
        // anchor with no offset.
        NoteRowMenu(
            expanded = true,
            offset = DpOffset.Zero,
            entries = entries,
            onDismiss = remember {
                {}
            }
        )
    }
}
