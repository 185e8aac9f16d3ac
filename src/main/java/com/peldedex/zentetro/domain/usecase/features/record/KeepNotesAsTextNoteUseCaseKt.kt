/*
 * Parses the first folder id from a bracketed, comma-separated id string.
 */
@file:JvmName("KeepNotesAsTextNoteUseCaseKt")

package com.peldedex.zentetro.domain.usecase.features.record

/**
 * "[12, 7]" yields 12; "[]" or a non-numeric first entry yields null.
 */
fun firstFolderId(json: String): Long? =
    json.trim().removePrefix("[").removeSuffix("]").split(',').firstOrNull()?.trim()?.toLongOrNull()
