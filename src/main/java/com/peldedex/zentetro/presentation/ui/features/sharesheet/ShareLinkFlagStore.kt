package com.peldedex.zentetro.presentation.ui.features.sharesheet

/**
 * Schmaler Port fuer das lokale `shareLinkExists`-Flag einer Aufnahme.
 */
fun interface ShareLinkFlagStore {
    /**
     * Keyed by the local integer recording id, not by a share id.
     */
    suspend fun update(localRecordingId: Int, exists: Boolean)
}
