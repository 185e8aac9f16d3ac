package com.peldedex.zentetro.platform

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The desktop top inset: 28dp on macOS, none on other OSes. */
fun desktopTitleBarTopPadding(): Dp =
    if (System.getProperty("os.name").contains("Mac", ignoreCase = true)) 28.dp else 0.dp
