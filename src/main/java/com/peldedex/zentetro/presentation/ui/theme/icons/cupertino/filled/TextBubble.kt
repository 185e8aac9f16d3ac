package com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.ui.graphics.vector.ImageVector
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons

/** SF Symbol "text.bubble.fill", drawn with the Material chat bubble. */
val CupertinoIcons.Filled.textBubble: ImageVector get() = Icons.AutoMirrored.Filled.Chat
