package com.peldedex.zentetro.presentation.ui.features.sharesheet

/**
 * State of a summary as shown in the share sheet.
 */
enum class SummaryStatus {
    /** The summary has been generated; the stored summary is viewable. */
    READY,

    /** Generation or deletion is in flight. */
    PENDING,

    /** No summary exists yet. */
    NONE,
}
