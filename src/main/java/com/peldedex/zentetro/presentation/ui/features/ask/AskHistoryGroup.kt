/*
 * Pairs a timeline bucket with the ask history rows listed under it.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.presentation.ui.features.home.timeline.TimelineBucket

data class AskHistoryGroup(
    val bucket: TimelineBucket,
    val rows: List<AskHistoryRowUi>,
)
