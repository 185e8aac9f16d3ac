package com.peldedex.zentetro.presentation.ui.features.home.timeline

/**
 * Timeline sections are built from the **already-sorted** list (contiguous runs).
 * [sectionKey] is the bucket key, suffixed if the bucket reappears
 * non-contiguously, so the same [bucket] may be rendered more than once.
 */
data class TimelineSection<T>(
    val bucket: TimelineBucket,
    val items: List<T>,
    val sectionKey: String = bucket.key,
)
