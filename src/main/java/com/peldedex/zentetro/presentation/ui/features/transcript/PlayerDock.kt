package com.peldedex.zentetro.presentation.ui.features.transcript

/**
 * Which presentation a note's audio player is currently docked to.
 */
enum class PlayerDock { Mini, Expanded, Hidden }
