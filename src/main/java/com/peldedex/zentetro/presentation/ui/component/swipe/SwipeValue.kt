package com.peldedex.zentetro.presentation.ui.component.swipe

/**
 * Which side (if any) the row is currently swiped open to.
 */
internal enum class SwipeValue { Closed, StartOpen, EndOpen }
