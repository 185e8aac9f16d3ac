package com.peldedex.zentetro.presentation.ui.features.share

import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat
import org.jetbrains.compose.resources.StringResource

// ─── Format pill data ────────────────────────────────────────────────────────

private data class FormatPillData(
    val format: ShareFormat,
    val label : StringResource
)
