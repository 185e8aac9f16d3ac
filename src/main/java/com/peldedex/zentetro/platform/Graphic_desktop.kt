/*
 * Clears the receiver path by rewinding it, keeping its storage for reuse.
 */
package com.peldedex.zentetro.platform

import androidx.compose.ui.graphics.Path

fun Path.asPlatformPathRewind() {
    this.rewind()
}
