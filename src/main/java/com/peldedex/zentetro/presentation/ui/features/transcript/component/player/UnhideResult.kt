package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import com.peldedex.zentetro.presentation.ui.features.transcript.PlayerDock

/** Dock to show after unhiding and whether playback should start. */
data class UnhideResult(val dock: PlayerDock, val play: Boolean)
