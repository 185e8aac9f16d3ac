/*
 * Suspend closure that collects main view model effects and acts on each one. Two effects push a
 * screen onto the navigator, and one opens a store URL through the platform URI handler. It stays
 * suspended for as long as the effect flow is being collected.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import androidx.compose.ui.platform.UriHandler
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.uploadaudio.UploadAudioScreen
import com.peldedex.zentetro.presentation.ui.features.writenote.WriteNoteScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

@Suppress("LongParameterList")
internal class MainScreenContentClosure1x13x1(
  private val mainViewModel: MainViewModel,
  private val navigator: Navigator,
  private val uriHandler: UriHandler,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    mainViewModel.uiEffect.collectLatest { effect ->
      when (effect) {
        // push keeps the main screen beneath the new screen, so going back returns here.
        MainContract.Effect.NavigateToWriteNote -> navigator.push(
          WriteNoteScreen(),
        )

        MainContract.Effect.NavigateToAudioUpload -> navigator.push(
          UploadAudioScreen(),
        )

        is MainContract.Effect.OpenStoreForUpdate -> {
          // Open the store page; openUri throws when the URI can't be handled, which is ignored.
          try {
            uriHandler.openUri(effect.storeUrl)
          } catch (e: Exception) {
          }
        }
      }
    }
  }
}
