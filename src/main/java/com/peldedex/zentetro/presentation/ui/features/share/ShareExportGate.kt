package com.peldedex.zentetro.presentation.ui.features.share

import com.peldedex.zentetro.domain.model.usage.FeatureGate
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat

/**
 * The `FeatureGate` a given share format is checked against, or `null` for the
 * formats that have no gate (TXT / Markdown).
 */
internal object ShareExportGate {
    fun gateFor(format: ShareFormat): FeatureGate? = when (format) {
        // Formats that map to a gate are checked against that gate before export; TXT and Markdown
        // return null and are never gated.
        ShareFormat.AUDIO    -> FeatureGate.ExportAudio
        ShareFormat.DOCX     -> FeatureGate.ExportDocx
        ShareFormat.PDF      -> FeatureGate.ExportPdf
        ShareFormat.SRT      -> FeatureGate.ExportSrt
        ShareFormat.TXT,
        ShareFormat.MARKDOWN -> null
    }

    /**
     * Whether the current section toggles give the chosen format anything to export. AUDIO is
     * always exportable; SRT needs the transcript included; every other format needs at least
     * one of summary/transcript included.
     */
    fun hasContentToShare(format: ShareFormat, includeSummary: Boolean, includeTranscript: Boolean): Boolean =
        when (format) {
            // Audio export carries no text sections, so the summary and transcript toggles do not
            // affect it.
            ShareFormat.AUDIO -> true
            // SRT is built from the transcript alone, so the summary toggle cannot make it
            // exportable.
            ShareFormat.SRT   -> includeTranscript
            else              -> includeSummary || includeTranscript
        }
}
