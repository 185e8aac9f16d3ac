/*
 * Three kinds a SwipeAction can carry; declaration order fixes each ordinal.
 */
package com.peldedex.zentetro.presentation.ui.component.swipe

enum class SwipeActionKind {
    NEUTRAL,
    PRIMARY,
    DESTRUCTIVE
}
