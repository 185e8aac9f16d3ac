package com.peldedex.zentetro.presentation.overlay.tips

import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.tips.TipsPersistedState
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.overlay.OverlayAnchor
import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.TipContext

/**
 * Finished tips drop out of the filter, so a track advances by finishing its current step. For
 * example, with HOME_RECORD done and two real notes, HOME_IMPORT at 90 beats HOME_ASK at 80.
 */
object TipSelector {

    /**
     * The tip to show right now, or null. Pure — same inputs, same answer.
     *
     * @param screen the screen currently presented.
     * @param context latest landmark snapshot, or null if none has been sent yet.
     * @param persisted the persisted tour state.
     * @param calmAnchors anchors currently flagged as calm. Ignored for
     *     [TipDefinition.selfRendered] tips.
     * @param platform current platform.
     * @param tipsEnabled master toggle; false ⇒ nothing.
     * @param requestedSelfRendered self-rendered tips currently requested by
     *     their screen.
     * @param onlyTrack when non-null, restrict to tips of that track. Null =
     *     unfiltered.
     */
    fun select(
        screen: OverlayScreen,
        context: TipContext?,
        persisted: TipsPersistedState,
        calmAnchors: Set<OverlayAnchor>,
        platform: AppPlatform,
        tipsEnabled: Boolean,
        requestedSelfRendered: Set<TipId>,
        onlyTrack: TipTrack? = null,
    ): TipDefinition? {
        // A tip shows only for a resolved snapshot; a null context means
        // silence, the same as a disabled or pre-migration gate.
        if (!tipsEnabled || persisted.allSkipped || !persisted.migrated) return null
        // Every trigger reads the snapshot, and null facts inside it fail comparisons like "==
        // true" or "== false", so unknown facts keep a tip hidden.
        val snapshot = context ?: return null
        return TipRegistry.all
            .filter {
                // The screen, track, platform and finished checks run before the trigger, so with
                // && short-circuiting a trigger only runs for tips that could show.
                it.screen == screen &&
                    (onlyTrack == null || it.track == onlyTrack) &&
                    platform in it.platforms &&
                    !persisted.isFinished(it.id) &&
                    it.trigger(snapshot, persisted) &&
                    if (it.selfRendered) it.id in requestedSelfRendered
                    else it.anchor in calmAnchors
            }
            .maxByOrNull { it.priority } // first-wins on ties
    }
}
