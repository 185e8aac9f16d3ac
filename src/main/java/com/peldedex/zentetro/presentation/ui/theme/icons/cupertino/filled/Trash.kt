package com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.ui.graphics.vector.ImageVector
import com.peldedex.zentetro.presentation.ui.theme.icons.cupertino.CupertinoIcons

/** SF Symbol "trash.fill", drawn with its Material counterpart as AppIcons maps it. */
val CupertinoIcons.Filled.trash: ImageVector get() = Icons.Filled.Delete
