/*
 * Maps invite states to and from lowercase wire strings, matching case-insensitively when parsing.
 */
package com.peldedex.zentetro.domain.model.organization

enum class InviteStatus {
    PENDING,
    ACCEPTED,
    EXPIRED,
    REVOKED,
    ;

    companion object {
        /**
         * Null or any unrecognized value falls back to PENDING, so parsing never throws.
         */
        fun fromWire(value: String?): InviteStatus = when (value?.lowercase()) {
            "pending", null -> PENDING
            "accepted" -> ACCEPTED
            "expired" -> EXPIRED
            "revoked" -> REVOKED
            else -> PENDING
        }
    }

    fun toWire(): String = name.lowercase()
}
