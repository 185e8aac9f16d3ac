/*
 * Converts organization roles to and from lowercase wire strings.
 */
package com.peldedex.zentetro.domain.model.organization

enum class OrgRole {
    OWNER,
    MEMBER,
    ;

    companion object {
        /**
         * Null or unknown input yields MEMBER, never OWNER.
         */
        fun fromWire(value: String?): OrgRole = when (value?.lowercase()) {
            "owner" -> OWNER
            "member" -> MEMBER
            else -> MEMBER
        }
    }

    fun toWire(): String = name.lowercase()
}
