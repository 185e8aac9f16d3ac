package com.peldedex.zentetro.presentation.overlay.tips

import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.tips.TipsPersistedState
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.overlay.OverlayAnchor
import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.TipContext

/**
 * One tip: its stable identity, placement, gating, and the rule that shows it.
 *
 * @property screen the only screen the tip can show on.
 * @property anchor highlight target (see [OverlayAnchor]). For a [selfRendered]
 *     tip this is not checked against the calm anchors; the screen requests it.
 * @property track selection group.
 * @property trackIndex 1-based step number shown as «N/M» in the bubble.
 * @property trackSize total steps in the track shown as «N/M».
 * @property priority higher wins among the eligible tips.
 * @property platforms platforms the tip may ever show on.
 * @property selfRendered the screen draws the balloon itself; the overlay
 *     stays out of it.
 * @property trigger pure predicate over the snapshot + persisted state.
 */
data class TipDefinition(
    val id: TipId,
    val screen: OverlayScreen,
    val anchor: OverlayAnchor,
    val track: TipTrack,
    val trackIndex: Int,
    val trackSize: Int,
    val priority: Int,
    val platforms: Set<AppPlatform>,
    val selfRendered: Boolean = false,
    val trigger: (TipContext, TipsPersistedState) -> Boolean,
)
