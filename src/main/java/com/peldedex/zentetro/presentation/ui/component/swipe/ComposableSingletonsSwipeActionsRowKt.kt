/*
 * Supplies two fixed composable lambdas that render a sample SwipeActionsRow. rowContent draws the
 * row's visible body, a single text label in a fixed-size box. swipeActionsRowSample passes
 * rowContent as the content slot, alongside one leading and two trailing actions. Both are vals on
 * an object, so each lambda is created once and reused on every composition. Nothing here holds
 * state, and every callback, onOpenChange included, is empty, so swiping and tapping change
 * nothing.
 */
package com.peldedex.zentetro.presentation.ui.component.swipe

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.f7_swipe_folder
import zentetro.composeapp.generated.resources.search
import org.jetbrains.compose.resources.stringResource

// Shared composable lambdas used by the swipe row sample.
internal object ComposableSingletonsSwipeActionsRowKt {
    /**
     * The box is fixed at 360 by 64 dp whatever the parent's constraints are, so the sample keeps
     * one size wherever it is placed.
     */
    val rowContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier.size(360.dp, 64.dp),
        ) {
            // Align puts the label at the vertical center of the start edge. The padding after it
            // insets the text 16 dp from that edge and from the top and bottom.
            Text(
                text = stringResource(Res.string.search),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(16.dp),
            )
        }
    }

    /**
     * Each kind appears once: PRIMARY in leadingActions, NEUTRAL and DESTRUCTIVE in trailingActions. Both
     * trailing actions share one label and differ only by icon and kind. All callbacks do nothing.
     */
    val swipeActionsRowSample: @Composable () -> Unit = {
        SwipeActionsRow(
            "a",
            null,
            onOpenChange = {},
            leadingActions = listOf(
                SwipeAction(
                    label = stringResource(Res.string.search),
                    icon = AppIcons.ShareFilled.material,
                    kind = SwipeActionKind.PRIMARY,
                    onClick = {},
                ),
            ),
            trailingActions = listOf(
                SwipeAction(
                    label = stringResource(Res.string.f7_swipe_folder),
                    icon = AppIcons.ShareFilled.material,
                    kind = SwipeActionKind.NEUTRAL,
                    onClick = {},
                ),
                SwipeAction(
                    label = stringResource(Res.string.f7_swipe_folder),
                    icon = AppIcons.DeleteFilled.material,
                    kind = SwipeActionKind.DESTRUCTIVE,
                    onClick = {},
                ),
            ),
            content = rowContent,
        )
    }
}
