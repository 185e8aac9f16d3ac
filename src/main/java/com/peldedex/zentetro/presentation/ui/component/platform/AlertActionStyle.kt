package com.peldedex.zentetro.presentation.ui.component.platform

/**
 * How a given [AlertAction] is rendered.
 */
enum class AlertActionStyle {
    /** Everyday action. */
    Default,

    /** Cancelling action. */
    Cancel,

    /** Destructive action (delete, sign out, discard). */
    Destructive,
}
