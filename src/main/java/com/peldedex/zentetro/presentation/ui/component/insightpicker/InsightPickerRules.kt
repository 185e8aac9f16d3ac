package com.peldedex.zentetro.presentation.ui.component.insightpicker

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.presentation.ui.features.transcript.moreInsightTypes
import com.peldedex.zentetro.presentation.ui.features.transcript.visibleFavourites
import database.CustomPrompt

/** Favourite custom prompts, in their given order. */
internal fun favouriteCustomPrompts(prompts: List<CustomPrompt>): List<CustomPrompt> =
    prompts.filter { it.isFavourite }

/**
 * Non-favourite custom prompts, in their given order; together with favouriteCustomPrompts this
 * splits every prompt into exactly one of the two lists, so a prompt never appears twice or goes
 * missing.
 */
internal fun moreCustomPrompts(prompts: List<CustomPrompt>): List<CustomPrompt> =
    prompts.filterNot { it.isFavourite }

/**
 * Builds the edit-mode insight ordering: visible favourites first, followed by the
 * remaining insight types.
 */
internal fun editModeInsightOrder(favourites: List<InsightType>): List<InsightType> =
    visibleFavourites(favourites) + moreInsightTypes(favourites)

/** `true` when there is any visible favourite insight or any favourite custom prompt. */
internal fun hasAnyFavourite(favourites: List<InsightType>, prompts: List<CustomPrompt>): Boolean =
    visibleFavourites(favourites).isNotEmpty() || prompts.any { it.isFavourite }
