package com.peldedex.zentetro.presentation.ui.component.largetitle

import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Pure y-coordinate logic for the LargeTitle scroll behavior. Real state lives in M3's
 * `TopAppBarState.heightOffset` / `heightOffsetLimit`; this object only captures the math.
 *
 * On every nested-scroll callback the caller calls [consumePre] (or [settleTarget] on flings) and
 * uses the returned value as the actual consumed delta; the underlying heightOffset is written via
 * [writeOffset]. The offset is clamped here so the [consumePre] return value matches what
 * actually moved.
 */
class LargeTitleScrollState(
    private val readOffset: () -> Float,
    private val writeOffset: (Float) -> Unit,
    private val readLimit: () -> Float,
) {
    val isExpanded: Boolean get() = readOffset() >= 0f
    val isCollapsed: Boolean get() = readOffset() <= readLimit()

    /** Drag up (deltaY < 0) shrinks the title; drag down grows it. Returns the y actually consumed. */
    fun consumePre(deltaY: Float): Float {
        if (deltaY == 0f) return 0f
        // The limit is capped at zero so a positive or not-yet-measured limit still gives an empty
        // range rather than an inverted one.
        val min = readLimit().coerceAtMost(0f)
        val current = readOffset().coerceIn(min, 0f)
        // Example: limit -300, offset -250, delta -100 gives target -300 and returns -50.
        val target = (current + deltaY).coerceIn(min, 0f)
        writeOffset(target)
        return target - current
    }

    fun reset() = writeOffset(0f)

    /**
     * Where a fling ending with [velocityY] should settle. Returns null for no animation needed
     * (already at an endpoint). Used by the fling animation in onPostFling.
     */
    fun settleTarget(
        velocityY: Float,
        velocityThreshold: Float = 200f,
    ): Float? {
        val min = readLimit().coerceAtMost(0f)
        val current = readOffset().coerceIn(min, 0f)
        // At fully expanded or fully collapsed there is nothing to settle.
        if (current == 0f || current == min) return null
        return when {
            // Strong upward flings collapse and strong downward ones expand, whatever the
            // position.
            velocityY < -velocityThreshold -> min
            velocityY > velocityThreshold -> 0f
            // Slow flings snap to the nearer end: with min -300, offsets at or past -150 collapse.
            current <= min / 2f -> min
            else -> 0f
        }
    }
}
