/*
 * Joins the subscription flag and a shared file into a single Pair, keeping that argument order in
 * the result.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.platform.filepicker.PickedFile

/**
 * Pairs the subscription state with the shared file.
 */
internal class HomeViewModelObserveSharedFilesClosure1x1 : suspend (Boolean, PickedFile) -> Pair<Boolean, PickedFile> {
    /**
     * No checks are made; each call just returns a Pair of its two arguments.
     */
    override suspend fun invoke(
        isSubscribed: Boolean,
        sharedFile: PickedFile,
    ): Pair<Boolean, PickedFile> = isSubscribed to sharedFile
}
