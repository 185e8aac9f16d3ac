package com.peldedex.zentetro.presentation.overlay.tips

/**
 * Selection groups.
 *
 * [BASICS] — Home's linear walkthrough (Record → Import → Ask).
 *
 * [NOTE] — note detail (Insights → Ask).
 *
 * [SINGLE] — every conditional tip (folders, call recording, rate, speaker
 * names), each its own group.
 */
enum class TipTrack { BASICS, NOTE, SINGLE }
