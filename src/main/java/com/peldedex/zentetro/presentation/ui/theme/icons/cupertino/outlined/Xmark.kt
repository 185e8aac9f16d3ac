package com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.ui.graphics.vector.ImageVector
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons

/** SF Symbol "xmark", drawn with its Material counterpart as AppIcons maps it. */
val CupertinoIcons.Outlined.Xmark: ImageVector get() = Icons.Outlined.Close
