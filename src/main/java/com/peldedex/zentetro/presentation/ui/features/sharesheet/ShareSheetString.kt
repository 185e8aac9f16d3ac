/*
 * Resolves a string resource, spreading the list into getString's format arguments.
 */
package com.peldedex.zentetro.presentation.ui.features.sharesheet

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

private suspend fun shareSheetString(res: StringResource, args: List<Any>): String =
    getString(res, *args.toTypedArray())
