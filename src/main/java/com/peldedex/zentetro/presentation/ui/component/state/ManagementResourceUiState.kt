/*
 * Shows one of five views, picked by the variant of a ResourceUiState, centred inside a Box that
 * carries the caller's modifier. Only the success view must be supplied: the loading, idle and
 * error views have defaults that callers can replace, and the empty case always uses the Empty
 * component. Each variant's payload (data or message) goes straight to the matching lambda, and no
 * state is kept here between recompositions.
 */
package com.peldedex.zentetro.presentation.ui.component.state

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.model.ResourceUiState
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.no_data_to_show
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * With `out T`, a ResourceUiState of any subtype of T can be passed, and successView still
 * receives its data typed as T.
 */
@Composable
fun <T> ManagementResourceUiState(
    modifier: Modifier = Modifier,
    resourceUiState: ResourceUiState<out T>,
    successView: @Composable (T) -> Unit,
    loadingView: @Composable (StringResource?) -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The default loading view stacks an optional message above a 32 dp indicator, with 12
            // dp of space between them only when a message exists.
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The loading message is a StringResource resolved here, while errorView receives
                // a plain String; a Loading without a message shows only the indicator.
                if (it != null) {
                    Text(
                        text = stringResource(it),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
                // The default passes a fixed progress of 0 with isLoading set to true, so no real
                // percentage is shown while loading.
                CircularPercentageIndicator(
                    progress = 0F,
                    isLoading = true,
                    size = 32.dp
                )
            }
        }
    },
    idleView: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Idle",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )

            // Only this subtitle is read from the generated string resources; the title above is a
            // fixed literal.
            Text(
                text = stringResource(Res.string.no_data_to_show),
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    },
    errorView: @Composable (String) -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = it,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )
        }
    },
    onTryAgain: () -> Unit = {},
    msgTryAgain: String = "No data to show",
    onCheckAgain: () -> Unit = {},
    msgCheckAgain: String = "An error has occurred"
) {
    // The Box centres whichever view the when below selects, so defaults and custom views share
    // the same alignment.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Idle is matched by equality, so it must be a single object; the other branches are type
        // checks that smart-cast resourceUiState so data or message can be read.
        when (resourceUiState) {
            is ResourceUiState.Empty -> {
                // The Empty branch ignores the view lambdas and gets only msgCheckAgain and
                // onCheckAgain.
                Empty(
                    modifier = modifier,
                    msg = msgCheckAgain,
                    onCheckAgain = onCheckAgain
                )
            }

            is ResourceUiState.Error -> {
                // The error message is already a String, so it is passed on without resource
                // lookup.
                errorView(resourceUiState.message)
            }

            is ResourceUiState.Loading -> {
                loadingView(resourceUiState.message)
            }

            is ResourceUiState.Success -> {
                successView(resourceUiState.data)
            }

            ResourceUiState.Idle -> {
                idleView()
            }
        }
    }
}
