package com.peldedex.zentetro.domain.model.salesaccount

/**
 * A lightweight account search/match result: only what's needed to display a suggestion and
 * link a selection by id.
 */
data class AccountSuggestion(
    val id: String,
    val name: String,
    val domain: String? = null,
)
