/*
 * Returns the receiver modifier unchanged, so applying replayMask has no effect here.
 */
package com.peldedex.zentetro.platform.replay

import androidx.compose.ui.Modifier

fun Modifier.replayMask(): Modifier = this
