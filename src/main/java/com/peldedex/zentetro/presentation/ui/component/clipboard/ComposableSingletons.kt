/*
 * Holds one shared composable lambda that renders a Material 3 snackbar for the given snackbar
 * data, using the section card shape and the theme's inverse surface colours.
 */
package com.peldedex.zentetro.presentation.ui.component.clipboard

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.section.SectionCardShape

/**
 * As an object, its lambda is created once, so every reader gets the same instance.
 */
internal object ComposableSingletons {

  /** Snackbar used for copy confirmations: section card shape with inverse surface colours. */
  val lambda: @Composable (SnackbarData) -> Unit = { snackbarData ->
    Snackbar(
        snackbarData = snackbarData,
        shape = SectionCardShape,
        containerColor = MaterialTheme.colorScheme.inverseSurface,
        contentColor = MaterialTheme.colorScheme.inverseOnSurface,
    )
  }
}
