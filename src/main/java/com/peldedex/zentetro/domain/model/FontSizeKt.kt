@file:JvmName("FontSizeKt")

package com.peldedex.zentetro.domain.model

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/** Scales a [TextUnit]'s value, taken as sp, by the user's chosen [FontSize.multiplier]. */
fun TextUnit.scaledBy(fontSize: FontSize): TextUnit = value.sp * fontSize.multiplier
