/*
 * Pairs each insight kind with its lowercase wire string, which toString emits and fromString
 * reads back.
 */
package com.peldedex.zentetro.domain.model

/**
 * Enum class for insight types supported by the app
 */
enum class InsightType(val type: String) {
    SUMMARY("summary"),
    KEY_POINTS("key_points"),
    OFFER_TIPS("offer_tips"),
    MAKE_NOTES("make_notes"),
    ACTION_ITEMS("action_items"),
    MEETING_REPORT("meeting_report"),
    TRANSLATE("translate"),
    LINKEDIN_POST("linkedin_post"),
    TWEET("tweet"),
    BLOG_POST("blog_post"),
    EMAIL("email"),
    SENTIMENT("sentiment"),
    SHOPPING_LIST("shopping_list"),
    SALES_MEDDIC("sales_meddic"),
    SALES_SPIN("sales_spin"),
    SALES_BANT("sales_bant");

    /**
     * String templates therefore give "key_points" rather than the constant name KEY_POINTS.
     */
    override fun toString(): String = type

    companion object {
        fun fromString(type: String): InsightType? {
            // Match is exact and case-sensitive, so "Summary" or an unknown type yields null, not
            // a default.
            return entries.firstOrNull { it.type == type }
        }
    }
}
