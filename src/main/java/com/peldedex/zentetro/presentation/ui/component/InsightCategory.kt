/*
 * Pairs a string id and label resource with an ordered list of insight types.
 */
package com.peldedex.zentetro.presentation.ui.component

import com.peldedex.zentetro.domain.model.InsightType

import org.jetbrains.compose.resources.StringResource

data class InsightCategory(
    val id: String,
    val labelRes: StringResource,
    val types: List<InsightType>
)
