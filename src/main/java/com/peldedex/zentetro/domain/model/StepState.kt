package com.peldedex.zentetro.domain.model

/**
 * State of a single step in the generation sequence.
 *
 * Ordering note: `enum class` implements `Comparable` by declaration order, so
 * `Done < Active < Pending`.
 */
enum class StepState {
    /**
     * Reordering these constants changes comparisons that rely on declaration order.
     */
    Done,
    Active,
    Pending
}
