package com.peldedex.zentetro.domain.model.usage

/** What a recording timer tick means for a soft cap: not over, the first crossing, or still over. */
enum class OverLimitTick {
    NONE,
    /**
     * Only the first tick past the cap is CROSSED; later ones are OVER.
     */
    CROSSED,
    OVER,
}
