/*
 * Connects a collapsing large-title header to Material 3 nested scrolling.
 * LargeTitleScrollBehavior wraps a TopAppBarState in a LargeTitleScrollState whose lambdas read
 * and write heightOffset. Scroll deltas go to the header first, and each consumed amount is also
 * added to contentOffset. After a fling, the header animates to fully expanded or fully collapsed.
 */
package com.peldedex.zentetro.presentation.ui.component.largetitle

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.animation.rememberSplineBasedDecay
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.TopAppBarState
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

/**
 * Drives a big header that collapses as content scrolls up. Reuses Material 3's nested-scroll
 * protocol (via [androidx.compose.material3.TopAppBarScrollBehavior]) with a custom y-domain for
 * the header offset.
 *
 * Nested-scroll callbacks delegate y-math to [scrollState] and mirror the change of heightOffset
 * into contentOffset so the layout tracks immediately.
 */
class LargeTitleScrollBehavior(
    override val state: TopAppBarState,
    override val flingAnimationSpec: DecayAnimationSpec<Float>?,
) : TopAppBarScrollBehavior {
    /**
     * The lambdas read state on every call, so the limit set later by layout is always current.
     */
    val scrollState =
        LargeTitleScrollState(
            readOffset = { state.heightOffset },
            writeOffset = { state.heightOffset = it },
            readLimit = { state.heightOffsetLimit },
        )

    override val isPinned: Boolean = false
    override val snapAnimationSpec: AnimationSpec<Float>? = tween(200)

    override val nestedScrollConnection: NestedScrollConnection =
        object : NestedScrollConnection {
            override fun onPreScroll(
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // For example, with offset -10, limit -100 and delta -30, the offset becomes -40
                // and -30 is consumed. Only y is returned, so horizontal scroll passes through.
                val consumed = scrollState.consumePre(available.y)
                if (consumed != 0f) state.contentOffset += consumed
                return Offset(0f, consumed)
            }

            override suspend fun onPostFling(
                consumed: Velocity,
                available: Velocity
            ): Velocity {
                // The combined velocity picks the endpoint; null means the header already rests at
                // 0 or at the limit.
                val target = scrollState.settleTarget(consumed.y + available.y) ?: return Velocity.Zero
                animate(state.heightOffset, target, 0f, snapAnimationSpec ?: tween<Float>(200)) { v, _ ->
                    val newDelta = v - state.heightOffset
                    state.heightOffset = v
                    state.contentOffset += newDelta
                }
                return Velocity.Zero
            }
        }
}

@Composable
fun rememberLargeTitleScrollBehavior(): LargeTitleScrollBehavior {
    val state = rememberTopAppBarState()
    val flingAnimationSpec = rememberSplineBasedDecay<Float>()
    // Keyed on both inputs, so a new state yields a new behavior.
    return remember(state, flingAnimationSpec) {
        LargeTitleScrollBehavior(state, flingAnimationSpec)
    }
}
