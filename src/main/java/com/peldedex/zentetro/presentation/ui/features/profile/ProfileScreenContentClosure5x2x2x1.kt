/*
 * Forwards every profile UI event unchanged to the view model's setEvent.
 */
package com.peldedex.zentetro.presentation.ui.features.profile

internal class ProfileScreenContentClosure5x2x2x1(
  private val viewModel: ProfileViewModel,
): (ProfileContract.Event) -> Unit {
  override fun invoke(event: ProfileContract.Event) {
    viewModel.setEvent(event)
  }
}
