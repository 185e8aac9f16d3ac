package com.peldedex.zentetro.presentation.ui.features.sharesheet

/** Aba de conteúdo da folha de compartilhamento. */
enum class ShareTab {
    /**
     * Declaration order fixes the ordinal values and the order of entries.
     */
    SUMMARY,
    TRANSCRIPT,
    NOTE,
}
