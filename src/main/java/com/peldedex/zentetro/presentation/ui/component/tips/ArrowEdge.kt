package com.peldedex.zentetro.presentation.ui.component.tips

/** Which edge of the bubble the pointer arrow sits on. */
enum class ArrowEdge { TOP, BOTTOM }
