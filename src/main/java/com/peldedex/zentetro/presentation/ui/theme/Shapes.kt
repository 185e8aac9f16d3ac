/*
 * Material 3 shape scale with small, medium and large corners rounded at 4, 8 and 12 dp; other
 * sizes keep the library defaults.
 */
package com.peldedex.zentetro.presentation.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(12.dp)
)
