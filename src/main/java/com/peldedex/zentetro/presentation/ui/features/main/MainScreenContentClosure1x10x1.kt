/*
 * Suspend closure that asks the global view model to check the auth session and update the last
 * seen app version, then collects global effects and routes each one. Paywall effects become main
 * view model events, a login effect replaces the navigation stack, and a recording effect drives
 * the record view model. The call stays suspended until the effect flow completes or the calling
 * coroutine is cancelled.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.RegisterScreen
import com.peldedex.zentetro.presentation.ui.features.record.RecordContract
import com.peldedex.zentetro.presentation.ui.features.record.RecordViewModel
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

@Suppress("LongParameterList")
internal class MainScreenContentClosure1x10x1(
  private val globalViewModel: GlobalViewModel,
  private val mainViewModel: MainViewModel,
  private val navigator: Navigator,
  private val recordViewModel: RecordViewModel,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    globalViewModel.setEvent(GlobalContract.Event.CheckAuthSessionStatus)
    globalViewModel.setEvent(GlobalContract.Event.UpdateLastSeenAppVersion)

    // collectLatest cancels the handler for an effect that is still running when a newer effect
    // arrives.
    globalViewModel.uiEffect.collectLatest { effect ->
      when (effect) {
        GlobalContract.Effect.ShowHardPaywall -> {
          Napier.d("ShowPaywall")
          mainViewModel.setEvent(MainContract.Event.ShowHardPaywall)
        }

        GlobalContract.Effect.ShowNormalPaywall -> {
          mainViewModel.setEvent(MainContract.Event.ShowNormalPaywall)
        }

        GlobalContract.Effect.NavigateToLogin -> {
          // replaceAll drops the whole back stack, so back navigation cannot return to the main
          // screen once login is required.
          navigator.replaceAll(RegisterScreen(RegisterContract.EntryPoint.Account))
        }

        GlobalContract.Effect.OpenRecordingSheet -> {
          Napier.d("MainScreen: OpenRecordingSheet effect received → ShowRecordingSheet")
          // Resetting the folder before ShowRecordingSheet means the sheet opens without a folder
          // left over from an earlier event.
          recordViewModel.setEvent(RecordContract.Event.SetFileIntoFolder(null))
          recordViewModel.setEvent(RecordContract.Event.ShowRecordingSheet)
        }
      }
    }
  }
}
