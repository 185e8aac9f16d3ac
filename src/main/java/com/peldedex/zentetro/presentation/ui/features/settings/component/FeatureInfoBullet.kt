/*
 * Pairs an icon image with one text string as a bullet.
 */
package com.peldedex.zentetro.presentation.ui.features.settings.component

import androidx.compose.ui.graphics.vector.ImageVector

data class FeatureInfoBullet(
    val icon: ImageVector,
    val text: String
)
