package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import com.peldedex.zentetro.presentation.ui.features.transcript.PlayerDock

object NotePlayerDockRules {

    /** Shared views get no dock; otherwise the saved preference decides. */
    fun initialDock(savedHidden: Boolean, isSharedView: Boolean): PlayerDock? = when {
        isSharedView -> null
        savedHidden -> PlayerDock.Hidden
        else -> PlayerDock.Mini
    }

    /**
     * A saved hidden preference always wins; clearing it restores only a hidden dock, to mini, and
     * keeps any other dock.
     */
    fun onPrefChanged(current: PlayerDock, savedHidden: Boolean): PlayerDock = when {
        savedHidden -> PlayerDock.Hidden
        current == PlayerDock.Hidden -> PlayerDock.Mini
        else -> current
    }

    fun hide(): PlayerDock = PlayerDock.Hidden

    /** Shows the mini player and asks to start playback only if it isn't already playing. */
    fun unhideAndPlay(isPlaying: Boolean): UnhideResult =
        UnhideResult(dock = PlayerDock.Mini, play = !isPlaying)

    /**
     * Order matters: compact always shows the pill, then hidden shows the pill while playing or a
     * play button when not.
     */
    fun toolbarSlot(dock: PlayerDock, compact: Boolean, isPlaying: Boolean): ToolbarSlot = when {
        compact -> ToolbarSlot.Pill
        dock == PlayerDock.Hidden && isPlaying -> ToolbarSlot.Pill
        dock == PlayerDock.Hidden -> ToolbarSlot.PlayButton
        else -> ToolbarSlot.None
    }

    /**
     * Only applies to the mini dock: scrolling down past the threshold compacts it,
     * scrolling up past it expands it, smaller movements keep the current state.
     */
    fun compactOnScroll(compact: Boolean, dock: PlayerDock, dy: Float): Boolean =
        if (dock != PlayerDock.Mini) false
        else when {
            // Checked only on the mini dock; any other dock always reports not compact.
            dy > SCROLL_THRESHOLD_PX -> true
            dy < -SCROLL_THRESHOLD_PX -> false
            else -> compact
        }

    /**
     * Pixels of scroll per event needed before the compact state flips, so small jitters are
     * ignored.
     */
    const val SCROLL_THRESHOLD_PX = 6f
}
