package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.InsightType

/**
 * Parsed snapshot of a recording's generated summary and its freshness metadata,
 * derived from the raw insight list ([summaryStateFrom]).
 * [summaryContent] has already been through [cleanSummaryForDisplay], so every view that
 * renders the summary body gets the same cleaned text.
 */
data class SummaryState(
    val summaryContent: String?,
    val readyInsightTypes: Set<InsightType>,
    val summaryCreatedAtMs: Long? = null,
)
