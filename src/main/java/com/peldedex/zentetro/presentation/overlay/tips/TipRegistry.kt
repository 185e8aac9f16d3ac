/*
 * Holds the fixed tip catalogue: each entry binds a screen, anchor, track position, priority,
 * platform set and a trigger over the live TipContext snapshot plus persisted tour state.
 * TipSelector scans this list in order, keeps the entries that pass its gates and returns the
 * highest priority. A map built from the list backs of(), which coreTipsDone uses to read each
 * core tip's platforms. Most triggers test nullable snapshot facts with == true, == false or a ?:
 * 0 default, so an unknown fact keeps the tip hidden.
 */
package com.peldedex.zentetro.presentation.overlay.tips

import com.peldedex.zentetro.domain.model.tips.TipId
import com.peldedex.zentetro.domain.model.tips.TipsPersistedState
import com.peldedex.zentetro.platform.model.AppPlatform
import com.peldedex.zentetro.presentation.overlay.OverlayAnchor
import com.peldedex.zentetro.presentation.overlay.OverlayScreen
import com.peldedex.zentetro.presentation.overlay.TipContext

/**
 * Data-defined tip catalogue. Adding a tip = one entry here (plus its anchor
 * and a trigger fact in [TipContext] if it needs a new one).
 *
 * [TipSelector] picks among the eligible tips by priority. Two tracks exist:
 * `BASICS` (Home's linear 3-step) and `NOTE` (note detail); every other tip
 * is a `SINGLE`.
 */
object TipRegistry {

    /**
     * Every Home tip uses this set. On any other platform those tips never pass the selector's
     * platform check, and coreTipsDone leaves HOME_RECORD and HOME_IMPORT out of its check.
     */
    private val mobile = setOf(AppPlatform.ANDROID, AppPlatform.IOS)
    /**
     * Built from AppPlatform.entries, so a newly added platform is included in every Note tip
     * without editing them.
     */
    private val allPlatforms = AppPlatform.entries.toSet()

    /**
     * List order matters: maxByOrNull keeps the first of equal priorities. Example on HOME with
     * realNoteCount = 2, askAnythingEnabled = true, not capturing, no replay, nothing finished and
     * all anchors calm: HOME_RECORD fails (count is not 0), HOME_IMPORT (90) and HOME_ASK (80)
     * pass, so HOME_IMPORT is returned. On NOTE, speaker names at 95 outranks the Ask step at 90
     * but not Insights at 100. NOTE_ASK opens once NOTE_INSIGHTS is done or has at least one
     * impression.
     */
    val all: List<TipDefinition> = listOf(
        TipDefinition(
            id = TipId.HOME_RECORD,
            screen = OverlayScreen.HOME,
            anchor = OverlayAnchor.HOME_RECORD,
            track = TipTrack.BASICS,
            trackIndex = 1,
            trackSize = 3,
            priority = 100,
            platforms = mobile,
            trigger = { c, p ->
                c.isCapturing == false &&
                    (c.realNoteCount == 0 || (p.replay && c.realNoteCount != null))
            },
        ),
        TipDefinition(
            id = TipId.HOME_IMPORT,
            screen = OverlayScreen.HOME,
            anchor = OverlayAnchor.HOME_IMPORT,
            track = TipTrack.BASICS,
            trackIndex = 2,
            trackSize = 3,
            priority = 90,
            platforms = mobile,
            trigger = { c, _ -> (c.realNoteCount ?: 0) >= 1 },
        ),
        TipDefinition(
            id = TipId.HOME_ASK,
            screen = OverlayScreen.HOME,
            anchor = OverlayAnchor.HOME_ASK,
            track = TipTrack.BASICS,
            trackIndex = 3,
            trackSize = 3,
            priority = 80,
            platforms = mobile,
            trigger = { c, _ -> (c.realNoteCount ?: 0) >= 2 && c.askAnythingEnabled == true },
        ),
        TipDefinition(
            id = TipId.HOME_FOLDERS,
            screen = OverlayScreen.HOME,
            anchor = OverlayAnchor.HOME_FOLDERS,
            track = TipTrack.SINGLE,
            trackIndex = 1,
            trackSize = 1,
            priority = 70,
            platforms = mobile,
            trigger = { c, _ -> (c.realNoteCount ?: 0) >= 3 && c.foldersEnabled == true },
        ),
        TipDefinition(
            id = TipId.HOME_CALL_RECORDING,
            screen = OverlayScreen.HOME,
            anchor = OverlayAnchor.HOME_PLUS,
            track = TipTrack.SINGLE,
            trackIndex = 1,
            trackSize = 1,
            priority = 60,
            platforms = mobile,
            trigger = { c, p -> p.done.contains(TipId.HOME_RECORD) && c.callRecordingAvailable == true },
        ),
        TipDefinition(
            id = TipId.NOTE_INSIGHTS,
            screen = OverlayScreen.NOTE,
            anchor = OverlayAnchor.NOTE_INSIGHTS,
            track = TipTrack.NOTE,
            trackIndex = 1,
            trackSize = 2,
            priority = 100,
            platforms = allPlatforms,
            trigger = { c, _ -> c.noteHasSummary == true },
        ),
        TipDefinition(
            id = TipId.NOTE_ASK,
            screen = OverlayScreen.NOTE,
            anchor = OverlayAnchor.NOTE_ASK,
            track = TipTrack.NOTE,
            trackIndex = 2,
            trackSize = 2,
            priority = 90,
            platforms = allPlatforms,
            trigger = { _, p ->
                p.done.contains(TipId.NOTE_INSIGHTS) ||
                    p.impressionsOf(TipId.NOTE_INSIGHTS) >= 1
            },
        ),
        TipDefinition(
            id = TipId.NOTE_RATE,
            screen = OverlayScreen.NOTE,
            anchor = OverlayAnchor.NOTE_RATE,
            track = TipTrack.SINGLE,
            trackIndex = 1,
            trackSize = 1,
            priority = 80,
            platforms = allPlatforms,
            trigger = { c, _ -> c.noteIsSample == false && c.noteHasSummary == true && c.summaryRatedDown != true },
        ),
        TipDefinition(
            id = TipId.NOTE_SPEAKER_NAMES,
            screen = OverlayScreen.NOTE,
            anchor = OverlayAnchor.NOTE_SPEAKERS,
            track = TipTrack.SINGLE,
            trackIndex = 1,
            trackSize = 1,
            priority = 95,
            platforms = allPlatforms,
            selfRendered = true,
            trigger = { c, _ -> c.noteHasGuessedSpeakers == true },
        ),
    )

    /**
     * associateBy keeps the last entry for a repeated id, so each id in all must appear once for
     * of() to return the intended definition.
     */
    private val byId = all.associateBy { it.id }

    /**
     * getValue throws NoSuchElementException for an id with no entry. coreTipsDone calls this for
     * every core tip, so each id in coreTips needs an entry in all.
     */
    fun of(id: TipId): TipDefinition = byId.getValue(id)

    // ── Core checklist ──────────────────────────────────────────────────────

    /**
     * The fixed finite set of tips the checklist tracks: two Home tutorial
     * steps plus three Note steps.
     */
    val coreTips: Set<TipId> = setOf(
        TipId.HOME_RECORD,
        TipId.HOME_IMPORT,
        TipId.NOTE_INSIGHTS,
        TipId.NOTE_ASK,
        TipId.NOTE_RATE,
    )

    /**
     * True when every core tip applicable to [platform] is finished. Tips not
     * available on [platform] are left out so they can't block completion.
     */
    fun coreTipsDone(persisted: TipsPersistedState, platform: AppPlatform): Boolean =
        coreTips
            .filter { platform in of(it).platforms }
            .all { persisted.isFinished(it) }
}
