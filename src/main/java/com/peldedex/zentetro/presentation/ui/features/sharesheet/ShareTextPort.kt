package com.peldedex.zentetro.presentation.ui.features.sharesheet

/**
 * Platform-interface boundary for sharing plain text outside the app.
 */
interface ShareTextPort {
    /**
     * Launches the platform share sheet with [text] and an optional [title].
     */
    suspend fun shareText(text: String, title: String?)
}
