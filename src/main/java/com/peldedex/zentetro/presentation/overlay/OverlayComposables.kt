package com.peldedex.zentetro.presentation.overlay

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import cafe.adriel.voyager.navigator.bottomSheet.LocalBottomSheetNavigator

import com.peldedex.zentetro.presentation.ui.component.tips.ArrowEdge
import com.peldedex.zentetro.presentation.ui.component.tips.TipBubble
import com.peldedex.zentetro.presentation.ui.component.tips.TipBubblePlacement
import com.peldedex.zentetro.presentation.ui.component.tips.bodyRes
import com.peldedex.zentetro.presentation.ui.component.tips.titleRes

import kotlin.math.roundToInt
import kotlin.time.Clock

import org.jetbrains.compose.resources.stringResource

/**
 * Handle to the app's overlay coordinator; defaults to [NoOpOverlayCoordinator] when none is provided.
 */
val LocalOverlayCoordinator = staticCompositionLocalOf<OverlayCoordinator> { NoOpOverlayCoordinator }

/**
 * Registers a blocker for [reason] while in composition and [active] is true; it self-removes when
 * the composition leaves or [active] flips off.
 */
@Composable
fun BlockOverlays(reason: String, active: Boolean = true) {
    val coordinator = LocalOverlayCoordinator.current
    // The blocker keeps the reason captured when it was added; a later change of reason alone does
    // not re-register it, because only coordinator and active restart the effect.
    val currentReason by rememberUpdatedState(newValue = reason)
    DisposableEffect(coordinator, active) {
        val blocker = if (active) coordinator.addBlocker(currentReason) else null
        onDispose { blocker?.remove() }
    }
}

/**
 * Reports a visit to [screen] while in composition; the visit is ended when the composition leaves.
 */
@Composable
fun OverlayScreenVisit(screen: OverlayScreen) {
    val coordinator = LocalOverlayCoordinator.current
    DisposableEffect(coordinator, screen) {
        val visit = coordinator.enterScreen(screen)
        onDispose { visit.leave() }
    }
}

/**
 * Registers this composable's window-space bounds as the anchor for [anchor].
 */
fun Modifier.overlayAnchor(anchor: OverlayAnchor): Modifier = composed {
    val coordinator = LocalOverlayCoordinator.current
    DisposableEffect(coordinator, anchor) {
        // Clear the anchor when it leaves composition or changes, so no tip is placed against
        // stale bounds.
        onDispose { coordinator.updateAnchor(anchor, null) }
    }
    this.onGloballyPositioned { coordinator.updateAnchor(anchor, it.boundsInWindow()) }
}

/**
 * Owns the root overlay host: publishes the host's window-space bounds, reports IME and lifecycle
 * signals to the Compose host, contributes the Voyager bottom-sheet blocker, and draws the
 * currently-shown coach-mark. Draws nothing of its own until a mark is on stage.
 */
@Composable
fun OverlayHost() {
    // Only a coordinator that is also an OverlayHostBridge can host overlays; with the no-op
    // default nothing is reported or drawn.
    val bridge = LocalOverlayCoordinator.current as? OverlayHostBridge ?: return
    HostReporting(bridge)
    // While the Voyager bottom sheet is visible, a blocker is held; it is released once the sheet
    // hides.
    BlockOverlays("voyager_sheet", active = LocalBottomSheetNavigator.current.isVisible)

    // Window-space top-left of this host layout, captured in the same window coordinate system as the
    // anchors' boundsInWindow(), used to convert anchors to host-local coordinates.
    val hostOrigin = remember { mutableStateOf(Offset.Zero) }
    Box(
        modifier = Modifier.fillMaxSize().onGloballyPositioned { coordinates ->
            hostOrigin.value = coordinates.positionInWindow()
            // The host bounds and origin are updated on every global layout pass, for example on
            // rotation or resize.
            bridge.setHostBounds(coordinates.boundsInWindow())
        },
    ) {
        // Keying on the ticket gives each newly shown tip fresh state, so its fade restarts from 0
        // even when the same tip id is shown again.
        bridge.shownTip.collectAsState().value?.let { shown ->
            key(shown.ticket) { TipLayer(shown, hostOrigin.value, bridge) }
        }
    }
}

@Composable
private fun HostReporting(bridge: OverlayHostBridge) {
    // The IME counts as visible whenever its bottom inset is above 0 px, which covers the open
    // animation.
    val imeVisible = WindowInsets.ime.getBottom(LocalDensity.current) > 0
    LaunchedEffect(bridge, imeVisible) { bridge.setImeVisible(imeVisible) }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(bridge, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> bridge.setLifecycleResumed(true)
                Lifecycle.Event.ON_PAUSE -> bridge.setLifecycleResumed(false)
                // Start and stop mark foreground and background with wall-clock epoch
                // milliseconds; resume and pause track the finer resumed flag on its own.
                Lifecycle.Event.ON_START -> bridge.onAppForeground(Clock.System.now().toEpochMilliseconds())
                Lifecycle.Event.ON_STOP -> bridge.onAppBackground(Clock.System.now().toEpochMilliseconds())
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // The observer is removed when the bridge or lifecycle changes, so a replaced lifecycle
        // never keeps reporting.
        onDispose { lifecycle.removeObserver(observer) }
    }
}

@Composable
private fun TipLayer(shown: ShownTip, hostOrigin: Offset, bridge: OverlayHostBridge) {
    val tipId = shown.definition.id
    // With no title or body resource for the id, nothing is drawn, and no got-it or skip-all
    // callback can fire for this ticket.
    val titleResource = tipId.titleRes() ?: return
    val bodyResource = tipId.bodyRes() ?: return
    val title = stringResource(titleResource)
    val body = stringResource(bodyResource)
    val alpha = remember { Animatable(0f) }
    // Keyed on Unit, the fade runs once per TipLayer instance; a new ticket starts a new instance
    // through key().
    LaunchedEffect(Unit) { alpha.animateTo(1f, tween(durationMillis = 150)) }
    val density = LocalDensity.current
    // Anchor comes in window space; convert to host-local so it stays aligned with the measured host.
    val anchorBounds = shown.anchorBounds.translate(-hostOrigin)

    // Alpha is applied in the graphics layer, so the fade-in redraws the tip without re-running
    // the two-pass measure.
    SubcomposeLayout(modifier = Modifier.fillMaxSize().graphicsLayer { this.alpha = alpha.value }) { constraints ->
        val marginPx = TipMargin.toPx()
        // Reserve a TipMargin on each side for the bubble; the width floors at 0 so a host
        // narrower than two margins still yields valid constraints.
        val looseConstraints = Constraints(maxWidth = (constraints.maxWidth - 2f * marginPx).toInt().coerceAtLeast(0))

        // Pass 1: measure with a placeholder arrow edge to learn the bubble size.
        val probeMeasurable = subcompose("probe") {
            // The arrow edge and offset here are placeholders; only the measured size feeds the
            // placement, on the assumption that the arrow choice does not change the bubble's
            // size.
            Bubble(title, body, shown, bridge, arrowEdge = ArrowEdge.BOTTOM, arrowX = 0.dp)
        }
        // Only the first measurable is used, so Bubble must emit a single root layout.
        val probe = probeMeasurable.first().measure(looseConstraints)

        val placement = TipBubblePlacement.compute(
            anchor = anchorBounds,
            host = Rect(0f, 0f, constraints.maxWidth.toFloat(), constraints.maxHeight.toFloat()),
            bubble = Size(probe.width.toFloat(), probe.height.toFloat()),
            margin = marginPx,
            gap = TipGap.toPx(),
            arrowMargin = TipMargin.toPx(),
        )

        // Pass 2: measure with the real placement, then position at the computed offset.
        val measurable = subcompose("bubble") {
            // arrowX comes in pixels from the placement and is turned into Dp with the current
            // density for TipBubble.
            Bubble(title, body, shown, bridge, placement.arrowEdge, with(density) { placement.arrowX.toDp() })
        }
        // Both passes use the same constraints, so this placeable is expected to match the probe
        // size the placement was computed from.
        val placeable = measurable.first().measure(looseConstraints)
        layout(constraints.maxWidth, constraints.maxHeight) {
            placeable.place(placement.offset.x.roundToInt(), placement.offset.y.roundToInt())
        }
    }
}

@Composable
private fun Bubble(
    title: String,
    body: String,
    shown: ShownTip,
    bridge: OverlayHostBridge,
    arrowEdge: ArrowEdge,
    arrowX: Dp,
) {
    TipBubble(
        title = title,
        body = body,
        dotsIndex = shown.dotsIndex,
        dotsSize = shown.dotsSize,
        arrowEdge = arrowEdge,
        arrowX = arrowX,
        onGotIt = { bridge.onTipGotIt(shown.ticket) },
        onSkipAll = { bridge.onTipSkipAll(shown.ticket) },
    )
}

private val TipMargin = 16.dp
private val TipGap = 8.dp
