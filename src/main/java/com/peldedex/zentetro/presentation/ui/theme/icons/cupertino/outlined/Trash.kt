package com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.outlined

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.ui.graphics.vector.ImageVector
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons

/** SF Symbol "trash", drawn with its Material counterpart as AppIcons maps it. */
val CupertinoIcons.Outlined.trash: ImageVector get() = Icons.Outlined.Delete
