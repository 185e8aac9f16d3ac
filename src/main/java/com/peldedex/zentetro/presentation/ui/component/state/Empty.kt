/*
 * Shows a message centered above an outlined "Check Again" button. The button's only action is
 * onCheckAgain. That defaults to an empty lambda, so it does nothing unless the caller passes one.
 */
package com.peldedex.zentetro.presentation.ui.component.state

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun Empty(
    modifier: Modifier = Modifier,
    msg: String,
    onCheckAgain: () -> Unit = {}
) {
    // The Box centers the column in the space the caller's modifier gives it. The Column has no
    // modifier, so it wraps its content.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {

        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Text(
               msg,
                style = MaterialTheme.typography.h5
            )
            // This fixed 10 dp gap separates the message from the button.
            Spacer(modifier = Modifier.size(10.dp))
            // The callback is passed directly as the button's onClick.
            OutlinedButton(onCheckAgain) {
                Text("Check Again")
            }
        }
    }
}
