package com.peldedex.zentetro.domain.model.insight

import com.peldedex.zentetro.domain.model.InsightType

/**
 * The favourite insights seeded for a new user, picked by the use case chosen in onboarding
 * (the names of the onboarding UseCase values).
 */
object DefaultFavouriteInsights {
    /** Takes the place of SALES_MEDDIC in the one-time MEDDIC swap. */
    val MEDDIC_REPLACEMENT: InsightType = InsightType.MEETING_REPORT

    /**
     * MEETINGS already holds MEETING_REPORT, the MEDDIC replacement, so a swap may repeat it.
     */
    private val MEETINGS = listOf(InsightType.SUMMARY, InsightType.ACTION_ITEMS, InsightType.MEETING_REPORT)
    private val LECTURES = listOf(InsightType.SUMMARY, InsightType.KEY_POINTS, InsightType.MAKE_NOTES)
    private val JOURNAL = listOf(InsightType.SUMMARY, InsightType.KEY_POINTS, InsightType.SENTIMENT)
    private val GENERAL = listOf(InsightType.SUMMARY, InsightType.KEY_POINTS, InsightType.ACTION_ITEMS)

    /** The seed bucket name: meetings, lectures, journal, or general for anything else. */
    fun bucketFor(useCase: String?): String = when (useCase?.uppercase()) {
        "MEETINGS" -> "meetings"
        "LECTURES" -> "lectures"
        "JOURNAL" -> "journal"
        else -> "general"
    }

    /**
     * Routed through bucketFor so the list always matches the bucket name: "lectures" gives
     * LECTURES, while null or "sales" give GENERAL.
     */
    fun forUseCase(useCase: String?): List<InsightType> = when (bucketFor(useCase)) {
        "meetings" -> MEETINGS
        "lectures" -> LECTURES
        "journal" -> JOURNAL
        else -> GENERAL
    }
}
