package com.peldedex.zentetro.data.local.repository.tips

import com.peldedex.zentetro.domain.model.tips.TipId

/**
 * Result of [LegacyTipMigration.migrate]: the tips to treat as done, and whether this is an
 * existing user (any legacy flag set, or a completed recording) vs a fresh install.
 */
data class MigrationResult(val done: Set<TipId>, val existingUser: Boolean)
