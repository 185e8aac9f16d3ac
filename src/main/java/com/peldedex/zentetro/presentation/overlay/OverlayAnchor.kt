package com.peldedex.zentetro.presentation.overlay

/** Keys for on-screen elements that overlays may point at. */
enum class OverlayAnchor {
    // Home
    HOME_RECORD,
    /**
     * Anchors are only keys; their bounds arrive through updateAnchor.
     */
    HOME_IMPORT,
    HOME_PLUS,
    HOME_ASK,
    HOME_FOLDERS,
    // NoteView
    NOTE_INSIGHTS,
    NOTE_ASK,
    NOTE_RATE,
    NOTE_SPEAKERS,
}
