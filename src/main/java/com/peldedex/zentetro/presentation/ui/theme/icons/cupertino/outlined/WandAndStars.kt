package com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.ui.graphics.vector.ImageVector
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons

/** SF Symbol "wand.and.stars", drawn with the Material sparkles glyph. */
val CupertinoIcons.Outlined.wandAndStars: ImageVector get() = Icons.Outlined.AutoAwesome
