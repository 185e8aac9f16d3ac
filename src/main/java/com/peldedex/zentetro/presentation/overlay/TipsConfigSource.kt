/*
 * Exposes a read-only flag saying whether tips are enabled.
 */
package com.peldedex.zentetro.presentation.overlay

interface TipsConfigSource {
    val tipsEnabled: Boolean
}
