package com.peldedex.zentetro.domain.model.analytics

/**
 * The user's answer to the consent dialog. `UNSET` until the user has answered.
 */
enum class ReplayConsentChoice { UNSET, ALLOWED, DENIED }
