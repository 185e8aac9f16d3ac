package com.peldedex.zentetro.presentation.ui.features.transcript

/** Resolved variant of a "People" label: a single name, a name plus a
 *  count of others, or a plain count. */
sealed interface PeopleLabel {
    data class Name(val name: String) : PeopleLabel
    /**
     * more holds the number of people besides name.
     */
    data class NameMore(val name: String, val more: Int) : PeopleLabel
    data class Count(val count: Int) : PeopleLabel
}
