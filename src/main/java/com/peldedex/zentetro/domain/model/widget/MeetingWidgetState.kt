package com.peldedex.zentetro.domain.model.widget

/**
 * Meeting widget view states.
 */
sealed interface MeetingWidgetState {
    /**
     * Shown before any snapshot exists.
     */
    data object Loading : MeetingWidgetState
    data object SignedOut : MeetingWidgetState
    /** Signed in but no calendar linked. */
    data object NoCalendar : MeetingWidgetState
    /** Calendar linked but no upcoming meetings. */
    data object NoUpcoming : MeetingWidgetState
    /**
     * Carries a single meeting, so other upcoming meetings are not part of this state.
     */
    data class Next(val meeting: MeetingWidgetEvent) : MeetingWidgetState
}
