package com.peldedex.zentetro.domain.model.feedback

/** Overall app rating, 1 (awful) .. 5 (great). */
enum class FeedbackRating(val value: Int) {
    /**
     * Use value, not ordinal, which runs 0..4 instead of 1..5.
     */
    AWFUL(1),
    BAD(2),
    OKAY(3),
    GOOD(4),
    GREAT(5),
}
