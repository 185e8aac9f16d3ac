package com.peldedex.zentetro.presentation.ui.features.home.timeline

/**
 * Absolute-date granularity for the compact timeline row's meta-row time leg.
 */
enum class MetaWhen {
    /**
     * Time of day only.
     */
    TIME,

    /**
     * Date without a time of day.
     */
    DAY_MONTH,

    /**
     * Date together with a time of day.
     */
    DAY_MONTH_TIME,
}
