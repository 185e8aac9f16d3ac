package com.peldedex.zentetro.data.local.repository.share

import kotlinx.coroutines.CoroutineScope
import okio.Path

// OVERVIEW:
// Looks up the cached audio in the given folder.

// Return cached audio or null.
internal class SharedWithMeRepositoryImplDownloadAudioClosure2x1x1(
	private val repository: SharedWithMeRepositoryImpl,
	private val folder: Path,
) : suspend (CoroutineScope) -> Path? {

	/**
	 * The scope argument goes unused; this only delegates the lookup for this folder.
	 */
	override suspend fun invoke(scope: CoroutineScope): Path? = repository.cachedAudio(folder)
}
