/*
 * Enum of three access levels; NoteAccess stores one as its level.
 */
package com.peldedex.zentetro.domain.model.share

enum class NoteAccessLevel {
    RESTRICTED,
    TEAM,
    ANYONE,
}
