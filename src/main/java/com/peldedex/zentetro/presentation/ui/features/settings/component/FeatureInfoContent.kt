/*
 * Groups an icon with its tint colour, a title, a description and bullets; the optional note
 * defaults to null.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class FeatureInfoContent(
    val icon: ImageVector,
    val iconTint: Color,
    val title: String,
    val description: String,
    val bullets: List<FeatureInfoBullet>,
    val note: String? = null
)
