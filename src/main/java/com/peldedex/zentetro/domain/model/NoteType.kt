/*
 * Note kinds whose toString returns the lowercase type string, e.g. "audio".
 */
package com.peldedex.zentetro.domain.model

enum class NoteType(val type: String) {
    AUDIO("audio"), TEXT("text");

    override fun toString(): String {
        return type
    }
}
