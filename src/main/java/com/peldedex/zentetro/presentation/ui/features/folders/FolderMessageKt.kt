/*
 * Turns a FolderMessage into user-facing text by looking up a string resource and filling in the
 * values the case carries.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.f1_add_to_folder_added
import zentetro.composeapp.generated.resources.f1_add_to_folder_added_many
import zentetro.composeapp.generated.resources.f1_add_to_folder_updated
import org.jetbrains.compose.resources.getString

/**
 * This suspends because getString loads the resource asynchronously. The when is exhaustive over
 * the sealed interface, so adding a case to FolderMessage stops compiling until it is mapped here.
 */
internal suspend fun FolderMessage.resolve(): String = when (this) {
    is FolderMessage.Added      -> getString(Res.string.f1_add_to_folder_added, folderName)
    is FolderMessage.AddedMany  -> getString(Res.string.f1_add_to_folder_added_many, count, folderName)
    FolderMessage.Updated       -> getString(Res.string.f1_add_to_folder_updated)
    // Error carries no details, so every failure shows the same generic message.
    FolderMessage.Error         -> getString(Res.string.error_generic_message)
}
