/*
 * Accepts whether tips are enabled and how many may show per session.
 */
package com.peldedex.zentetro.presentation.overlay

interface TipsConfigSink {
    fun setTipsConfig(enabled: Boolean, maxPerSession: Int)
}
