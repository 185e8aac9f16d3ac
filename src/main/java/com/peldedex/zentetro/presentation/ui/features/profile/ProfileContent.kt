package com.peldedex.zentetro.presentation.ui.features.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.features.onboarding.OnboardingContract
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.label
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.onboarding_pain_point_title
import zentetro.composeapp.generated.resources.onboarding_persona_title
import zentetro.composeapp.generated.resources.onboarding_use_case_title
import zentetro.composeapp.generated.resources.profile_title
import zentetro.composeapp.generated.resources.save

/**
 * The profile form: name, email (locked when [ProfileContract.State.canEditEmail] is false) and the
 * onboarding answers, each with a free-text field while its OTHER option is chosen; Save is enabled
 * by [ProfileContract.State.canSave].
 */
@Composable
fun ProfileContent(
    state: ProfileContract.State,
    onEvent: (ProfileContract.Event) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(Res.string.profile_title), style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(
            value = state.name,
            onValueChange = { onEvent(ProfileContract.Event.NameChanged(it)) },
            label = { Text("Name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = state.email,
            onValueChange = { onEvent(ProfileContract.Event.EmailChanged(it)) },
            label = { Text("Email") },
            singleLine = true,
            enabled = state.canEditEmail,
            isError = state.emailChanged && !state.isEmailValid,
            modifier = Modifier.fillMaxWidth(),
        )
        val answers = state.answers
        ChoiceGroup(
            title = Res.string.onboarding_persona_title,
            options = OnboardingContract.UserPersona.entries,
            selected = answers.persona,
            label = { it.label },
            onSelect = { onEvent(ProfileContract.Event.PersonaSelected(it)) },
            otherSelected = answers.persona == OnboardingContract.UserPersona.OTHER,
            otherText = answers.personaOther,
            onOtherChange = { onEvent(ProfileContract.Event.PersonaOtherChanged(it)) },
        )
        ChoiceGroup(
            title = Res.string.onboarding_use_case_title,
            options = OnboardingContract.UseCase.entries,
            selected = answers.useCase,
            label = { it.label },
            onSelect = { onEvent(ProfileContract.Event.UseCaseSelected(it)) },
            otherSelected = answers.useCase == OnboardingContract.UseCase.OTHER,
            otherText = answers.useCaseOther,
            onOtherChange = { onEvent(ProfileContract.Event.UseCaseOtherChanged(it)) },
        )
        ChoiceGroup(
            title = Res.string.onboarding_pain_point_title,
            options = OnboardingContract.PainPoint.entries,
            selected = answers.painPoint,
            label = { it.label },
            onSelect = { onEvent(ProfileContract.Event.PainPointSelected(it)) },
            otherSelected = answers.painPoint == OnboardingContract.PainPoint.OTHER,
            otherText = answers.painPointOther,
            onOtherChange = { onEvent(ProfileContract.Event.PainPointOtherChanged(it)) },
        )
        Button(
            onClick = { onEvent(ProfileContract.Event.Save) },
            enabled = state.canSave,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(stringResource(Res.string.save)) }
    }
}

/** One question: its options as chips, plus the free-text field while OTHER is selected. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun <T> ChoiceGroup(
    title: StringResource,
    options: List<T>,
    selected: T?,
    label: (T) -> StringResource,
    onSelect: (T) -> Unit,
    otherSelected: Boolean,
    otherText: String,
    onOtherChange: (String) -> Unit,
) {
    Text(stringResource(title), style = MaterialTheme.typography.titleSmall)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option ->
            FilterChip(
                selected = option == selected,
                onClick = { onSelect(option) },
                label = { Text(stringResource(label(option))) },
            )
        }
    }
    if (otherSelected) {
        OutlinedTextField(
            value = otherText,
            onValueChange = onOtherChange,
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
