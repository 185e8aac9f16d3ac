/*
 * One confetti piece's horizontal position, timing, color, size and rectangle-or-not shape.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.ui.graphics.Color

private class ConfettiParticle(
  val x: Float,
  val delay: Float,
  val duration: Float,
  val color: Color,
  val sizeDp: Float,
  val isRect: Boolean,
)
