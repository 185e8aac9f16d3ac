/*
 * Pairs a meeting's event identifier with an optional, possibly null display label.
 */
package com.peldedex.zentetro.presentation.ui.features.meetingwidget

data class AttachedMeeting(
    val eventId: String,
    val label: String?,
)
