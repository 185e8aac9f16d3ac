/*
 * Choices for the player's toolbar spot: nothing, a pill, or a play button.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

enum class ToolbarSlot { None, Pill, PlayButton }
