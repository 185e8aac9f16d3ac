/*
 * Five access kinds, including UNKNOWN, in an enum separate from NoteAccessLevel.
 */
package com.peldedex.zentetro.domain.model.share

enum class SharedNoteAccess { OWNER, PERSON, TEAM, PUBLIC, UNKNOWN }
