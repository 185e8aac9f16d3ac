package com.peldedex.zentetro.data.local.repository.share

import kotlinx.coroutines.CoroutineScope
import okio.Path

// OVERVIEW:
// Deletes one download folder with everything in it.

// Delete one folder.
internal class SharedWithMeRepositoryImplDownloadAudioClosure2x1x3(
	private val repository: SharedWithMeRepositoryImpl,
	private val folder: Path,
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		// Removes the folder and all its contents; the scope argument is ignored.
		repository.fileSystem.deleteRecursively(folder)
	}
}
