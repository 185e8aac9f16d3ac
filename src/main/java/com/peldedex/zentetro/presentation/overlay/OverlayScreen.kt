package com.peldedex.zentetro.presentation.overlay

/**
 * The top-level destination a tip/prompt is scoped to; `null` on a request means
 * "not screen-scoped".
 */
enum class OverlayScreen { HOME, NOTE, FOLDER, ASK_ANYTHING, SETTINGS, OTHER }
