/*
 * One story page holds text, an image and info, which is null when absent.
 */
package com.peldedex.zentetro.presentation.ui.component.story

import org.jetbrains.compose.resources.DrawableResource

data class StoryItem(
    val text: String,
    val image: DrawableResource,
    val info: String? = null
)
