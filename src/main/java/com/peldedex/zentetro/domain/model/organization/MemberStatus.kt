/*
 * Converts member states to and from lowercase wire strings, ignoring case when parsing.
 */
package com.peldedex.zentetro.domain.model.organization

enum class MemberStatus {
    ACTIVE,
    INVITED,
    DEACTIVATED,
    ;

    companion object {
        /**
         * Unknown or null values become INVITED.
         */
        fun fromWire(value: String?): MemberStatus = when (value?.lowercase()) {
            "active" -> ACTIVE
            "invited" -> INVITED
            "deactivated" -> DEACTIVATED
            else -> INVITED
        }
    }

    fun toWire(): String = name.lowercase()
}
