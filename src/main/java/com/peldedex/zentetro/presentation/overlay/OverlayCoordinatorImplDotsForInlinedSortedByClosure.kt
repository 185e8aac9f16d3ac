/*
 * Orders tip definitions ascending by trackIndex. Equal indexes compare as 0, so a stable sort
 * keeps them in their input order.
 */
package com.peldedex.zentetro.presentation.overlay

import com.peldedex.zentetro.presentation.overlay.tips.TipDefinition
import kotlin.comparisons.compareValues

/** Порядок подсказок по [TipDefinition.trackIndex]. */
public class OverlayCoordinatorImplDotsForInlinedSortedByClosure : Comparator<TipDefinition> {
    override fun compare(a: TipDefinition, b: TipDefinition): Int =
        compareValues(a.trackIndex, b.trackIndex)
}
