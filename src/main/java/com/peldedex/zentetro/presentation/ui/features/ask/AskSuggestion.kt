/*
 * Pairs a localized string resource with an icon to form one suggestion.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import androidx.compose.ui.graphics.vector.ImageVector

import org.jetbrains.compose.resources.StringResource

data class AskSuggestion(val text: StringResource, val icon: ImageVector)
