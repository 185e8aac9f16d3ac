package com.peldedex.zentetro.presentation.ui.features.transcript.component

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcon
import org.jetbrains.compose.resources.StringResource

/** Localization + icon for each menu entry. */
internal data class MenuLook(val title: StringResource, val icon: AppIcon)
