/*
 * Models an analytics event as a type name with string key/value extras, plus constant names for
 * screen views.
 */
package com.peldedex.zentetro.analytics

data class AnalyticsEvent(
    val type: String,
    val extras: List<Param> = emptyList()
) {
    /**
     * Extras is a list, so keys may repeat.
     */
    data class Param(val key: String, val value: String)

    class Types {
        companion object {
            const val SCREEN_VIEW = "screen_view"
        }
    }

    class ParamKeys {
        companion object {
            const val SCREEN_NAME = "screen_name"
            const val SCREEN_CLASS = "screen_class"
        }
    }
}
