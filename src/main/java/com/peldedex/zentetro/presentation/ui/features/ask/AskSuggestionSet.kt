/*
 * Groups suggestion entries under a short string id that names the chosen set.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

data class AskSuggestionSet(val id: String, val items: List<AskSuggestion>)
