package com.peldedex.zentetro.presentation.ui.component.swipe

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.AnchoredDraggableDefaults
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.theme.ZenteTroTheme

import kotlinx.coroutines.launch

import kotlin.math.roundToInt

import org.jetbrains.compose.ui.tooling.preview.Preview

/** Width of one action cell in the revealed strip. */
private val ActionWidth = 72.dp

/**
 * A horizontally swipeable row that reveals [leadingActions] on a rightward drag and
 * [trailingActions] on a leftward drag, drawn behind the sliding [content].
 *
 * Only the row whose [key] equals [openKey] stays open; tapping the open content closes it.
 * Pair with [CloseSwipeOnScroll] to close the open row while a list scrolls.
 */
@Composable
fun SwipeActionsRow(
    /** Stable identity for THIS row; the drag state is recreated when it changes. */
    key: Any,
    /** Parent-owned identity of the currently-open row; null = none open. */
    openKey: Any?,
    /** Called by the row to update the parent's open key. */
    onOpenChange: (Any?) -> Unit,
    modifier: Modifier = Modifier,
    /** Leading-side actions (left strip, revealed by a rightward drag). */
    leadingActions: List<SwipeAction> = emptyList(),
    /** Trailing-side actions (right strip, revealed by a leftward drag). */
    trailingActions: List<SwipeAction> = emptyList(),
    /** Full enable/disable; false also closes an already-open row and ignores a11y actions. */
    enabled: Boolean = true,
    /** Leading-only enable; trailing remains governed only by [enabled]. */
    leadingEnabled: Boolean = true,
    /** Width from the leading edge within which a drag start does not open [leadingActions]. */
    leadingEdgeExclusion: Dp = 0.dp,
    /** Opaque fill for the row background so actions never show through. */
    containerColor: Color = MaterialTheme.colorScheme.background,
    /** Called with the open state when it settles. */
    onOpened: (Boolean) -> Unit = {},
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Strip width grows linearly with action count: at density 2.0, three actions give 72 × 2 × 3
    // = 432 px of travel.
    val leadingPx = with(density) { ActionWidth.toPx() } * leadingActions.size
    val trailingPx = with(density) { ActionWidth.toPx() } * trailingActions.size
    // Leading reveal needs all three conditions; an empty leading list removes the anchor even
    // when leadingEnabled is true.
    val leadingReveal = enabled && leadingEnabled && leadingActions.isNotEmpty()
    val trailingReveal = enabled && trailingActions.isNotEmpty()
    val exclusionPx = with(density) { leadingEdgeExclusion.toPx() }

    // Set when a gesture starts inside the leading edge exclusion; suppresses the leading anchor.
    val dragGestureLeadingSuppressed = remember { mutableStateOf(false) }

    // Closed is always anchored at 0, so a row with no allowed side still has one resting position
    // and never has an empty anchor set.
    fun buildAnchors(leadingAllowed: Boolean): DraggableAnchors<SwipeValue> =
        DraggableAnchors {
            SwipeValue.Closed at 0f
            if (leadingAllowed) {
                SwipeValue.StartOpen at leadingPx
            }
            if (trailingReveal) {
                // Trailing strip shows at negative translation (opposite physical side from leading).
                SwipeValue.EndOpen at -trailingPx
            }
        }

    // Keyed on key only, so a prop change keeps the drag position; the initial anchors are rebuilt
    // on each later composition through activeAnchors.
    val anchoredDraggableState = remember(key) {
        AnchoredDraggableState(
            initialValue = SwipeValue.Closed,
            anchors = buildAnchors(leadingReveal && !dragGestureLeadingSuppressed.value),
        )
    }

    // Keep the state's anchors in sync with the current props; an already open leading side stays reachable.
    val activeAnchors = buildAnchors(
        leadingReveal && (
            !dragGestureLeadingSuppressed.value ||
                anchoredDraggableState.currentValue == SwipeValue.StartOpen
            ),
    )
    // Anchors are pushed after every successful composition rather than in remember, so changes to
    // action counts, density or enable flags reach the existing state without resetting its
    // offset.
    SideEffect {
        anchoredDraggableState.updateAnchors(activeAnchors)
    }

    // Reports settled changes of this row to the parent.
    val latestOpenKey = rememberUpdatedState(openKey)
    val latestOnOpenChange = rememberUpdatedState(onOpenChange)
    val latestOnOpened = rememberUpdatedState(onOpened)
    // Restarted when key changes so the collector reports under the new identity; the latest
    // callbacks are read through state holders, so new lambdas do not restart it.
    LaunchedEffect(anchoredDraggableState, key) {
        // Only settled values are observed, so intermediate drag positions never reach the parent.
        snapshotFlow { anchoredDraggableState.settledValue }.collect(
            SwipeActionsRowSwipeActionsRowClosure3x1x2(key, latestOnOpenChange, latestOnOpened, latestOpenKey),
        )
    }

    // Close when disabled or when another row is the open one.
    LaunchedEffect(openKey, enabled) {
        // The open row is left alone only while enabled and still the parent's choice; any other
        // openKey, including null, closes it.
        if (enabled && openKey == key) return@LaunchedEffect
        // Skipping the animation when already closed avoids starting a no-op animation on every
        // openKey change in every row.
        if (anchoredDraggableState.currentValue != SwipeValue.Closed) {
            anchoredDraggableState.animateTo(SwipeValue.Closed)
        }
    }

    // Returns Unit explicitly so the lambda fits clickable's onClick type, dropping the launched
    // Job.
    val closeThis = {
        scope.launch(block = SwipeActionsRowSwipeActionsRowCloseClosure1x1x1(anchoredDraggableState))
        Unit
    }

    // Uses currentValue, so the close overlay appears as soon as the drag passes a threshold,
    // before it settles.
    val isOpen = anchoredDraggableState.currentValue != SwipeValue.Closed

    // Actions of a side that cannot be revealed are left out, so a disabled side is also hidden
    // from accessibility services.
    val localA11yActions = buildList {
        if (leadingReveal) addAll(leadingActions)
        if (trailingReveal) addAll(trailingActions)
    }.map { action ->
        CustomAccessibilityAction(action.label) {
            // Returning true reports the action as handled; unlike a tap on a strip cell this does
            // not close the row.
            action.onClick()
            true
        }
    }

    // Strip visibility by offset sign: leading strip only when dragging right (offset > 0),
    // trailing only when leftward (offset < 0).
    val showLeadingStrip by remember(anchoredDraggableState) {
        // derivedStateOf makes the strips recompose only when the offset sign flips, not on every
        // pixel of drag.
        derivedStateOf { anchoredDraggableState.offset > 0f }
    }
    val showTrailingStrip by remember(anchoredDraggableState) {
        derivedStateOf { anchoredDraggableState.offset < 0f }
    }

    Box(
        modifier = modifier.pointerInput(exclusionPx) {
            // With no exclusion width the gesture watcher is never installed, so the leading
            // anchor is never suppressed by a drag start.
            if (exclusionPx <= 0f) return@pointerInput
            awaitEachGesture { with(SwipeActionsRowSwipeActionsRowClosure5x1x1(exclusionPx, dragGestureLeadingSuppressed)) { invoke() } }
        },
    ) {
        // ── Action strips, drawn behind the sliding content.
        Box(
            modifier = Modifier.matchParentSize(),
        ) {
            // Both conditions are needed: the offset may stay positive briefly after leading is
            // disabled, while the anchor is removed.
            if (leadingReveal && showLeadingStrip) {
                ActionStrip(
                    actions = leadingActions,
                    onActionClick = { action ->
                        action.onClick()
                        closeThis()
                    },
                    modifier = Modifier.align(Alignment.CenterStart),
                )
            }
            if (trailingReveal && showTrailingStrip) {
                ActionStrip(
                    actions = trailingActions,
                    onActionClick = { action ->
                        action.onClick()
                        closeThis()
                    },
                    modifier = Modifier.align(Alignment.CenterEnd),
                )
            }
        }

        // ── Sliding content: opaque background + horizontal drag ──
        Box(
            modifier = Modifier
                .offset {
                    // A NaN offset would make roundToInt() throw; coerce it to 0.
                    val safeOffset = if (anchoredDraggableState.offset.isNaN()) 0 else anchoredDraggableState.offset.roundToInt()
                    // Only the x axis moves; positive values shift content right to uncover the
                    // leading strip.
                    IntOffset(safeOffset, 0)
                }
                .background(containerColor)
                .semantics(mergeDescendants = true) {
                    // An empty customActions list is not set, so rows without actions expose no
                    // custom action property at all.
                    if (localA11yActions.isNotEmpty()) customActions = localA11yActions
                }
                .anchoredDraggable(
                    state = anchoredDraggableState,
                    orientation = Orientation.Horizontal,
                    // Dragging is enabled when either side has actions.
                    enabled = leadingReveal || trailingReveal,
                    flingBehavior = AnchoredDraggableDefaults.flingBehavior(
                        anchoredDraggableState,
                        positionalThreshold = { distance -> distance * 0.4f },
                    ),
                ),
        ) {
            // Content is drawn before the overlay so the overlay sits above it and receives taps
            // first.
            content()

            // While open, a tap anywhere on the content closes the row; the overlay has no semantics.
            if (isOpen) {
                // The overlay has no indication and cleared semantics, so closing by tap shows no
                // ripple and adds no node for screen readers.
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clearAndSetSemantics { }
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = closeThis,
                        ),
                )
            }
        }
    }
}

private fun Modifier.tapWithoutDrag(onTap: () -> Unit): Modifier = composed {
    val source = remember { MutableInteractionSource() }
    // A plain clickable, so a horizontal drag that starts on a cell is not reported as a tap.
    clickable(
        interactionSource = source,
        indication = ripple(),
        onClick = onTap,
    )
}

/**
 * Renders the row of actions for one side: a full-row-height strip with one fixed-[ActionWidth]
 * cell per action, colored by [SwipeAction.kind].
 *
 * a11y: content uses pointer-only tapWithoutDrag; a named semantics.role=Button set carries
 * onClick.
 */
@Composable
private fun ActionStrip(
    actions: List<SwipeAction>,
    onActionClick: (SwipeAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        actions.forEach { action ->
            val (containerColor, contentColor) = when (action.kind) {
                // Every kind is mapped, so adding a SwipeActionKind value makes this when fail to
                // compile until a color pair is chosen.
                SwipeActionKind.DESTRUCTIVE ->
                    MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
                SwipeActionKind.PRIMARY ->
                    MaterialTheme.colorScheme.primaryContainer to MaterialTheme.colorScheme.onPrimaryContainer
                SwipeActionKind.NEUTRAL ->
                    MaterialTheme.colorScheme.secondaryContainer to MaterialTheme.colorScheme.onSecondaryContainer
            }
            Column(
                modifier = Modifier
                    .width(ActionWidth)
                    .fillMaxHeight()
                    .background(containerColor)
                    .tapWithoutDrag { onActionClick(action) }
                    // Declare this semantics node as a Button and attach its click handler with
                    // the action's label. mergeDescendants=true collapses the inner Icon+Text into
                    // this one node so TalkBack focuses a single button for the full cell.
                    .semantics(mergeDescendants = true) {
                        // Role set after tapWithoutDrag's click semantics; the merged node is
                        // announced as a single button.
                        role = Role.Button
                        // The semantic click runs the same handler as a tap, so screen reader
                        // activation also closes the row.
                        onClick(label = action.label) {
                            onActionClick(action)
                            true
                        }
                    }
                    .padding(horizontal = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // Decorative icon: the cell's merged semantics already carry the label.
                Icon(
                    imageVector = action.icon,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = contentColor,
                )
                // One line with ellipsis keeps long labels inside the fixed 72 dp cell instead of
                // widening it.
                Text(
                    text = action.label,
                    modifier = Modifier.padding(top = 2.dp),
                    color = contentColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Parent integration point: watches the caller's [listState] scrolling and closes the
 * currently-open row via [onClose].
 */
@Composable
fun CloseSwipeOnScroll(
    listState: LazyListState,
    openKey: Any?,
    onClose: () -> Unit,
) {
    val latestOpenKey = rememberUpdatedState(openKey)
    val latestOnClose = rememberUpdatedState(onClose)
    // Keyed on listState only; the open key and close callback are read through updated state so
    // the collector is not restarted.
    LaunchedEffect(listState) {
        snapshotFlow { listState.isScrollInProgress }.collect(
            SwipeActionsRowCloseSwipeOnScrollClosure1x1x2(latestOpenKey, latestOnClose),
        )
    }
}

@Preview
@Composable
private fun SwipeActionsRowPreview() = ZenteTroTheme(null) {
    // No actions are passed, so both reveals are false and the preview row cannot be dragged.
    SwipeActionsRow(
        key = "preview",
        openKey = null,
        onOpenChange = {},
    ) {
        Text(text = "Swipe me", modifier = Modifier.padding(16.dp))
    }
}
