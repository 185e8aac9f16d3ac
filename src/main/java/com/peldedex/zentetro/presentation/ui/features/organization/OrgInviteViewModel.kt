/*
 * Runs the teammate-invite screen. Typed text is split into email chips, capped at MAX_EMAILS.
 * Sending makes sure an organization exists: the id from args, else the user's existing
 * organization, else a newly created one named after the team field. Each valid chip is then
 * invited one after another. Delivered invites drop out of the list, while failed or undelivered
 * ones stay with a reason, and a success effect is emitted only when no chips remain.
 * resolvedOrgId, createdTeam and defaultTeamName carry over between sends, so a retry reuses the
 * organization resolved or created earlier.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logInviteTeammateSent
import com.peldedex.zentetro.domain.model.email.EmailChip
import com.peldedex.zentetro.domain.model.email.EmailListParser
import com.peldedex.zentetro.domain.model.organization.OrganizationError
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.usecase.organization.CreateOrgUseCase
import com.peldedex.zentetro.domain.usecase.organization.InviteMemberUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.organization.OrgInviteContract.Effect
import com.peldedex.zentetro.presentation.ui.features.organization.OrgInviteContract.Event
import com.peldedex.zentetro.presentation.ui.features.organization.OrgInviteContract.State
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.invite_teammate_default_team_name
import zentetro.composeapp.generated.resources.invite_teammate_email_failed
import zentetro.composeapp.generated.resources.invite_teammate_generic_error
import zentetro.composeapp.generated.resources.invite_teammate_self_error
import zentetro.composeapp.generated.resources.invite_teammate_team_name_error
import zentetro.composeapp.generated.resources.invite_teammates_limit
import zentetro.composeapp.generated.resources.invite_teammates_partial_failed
import zentetro.composeapp.generated.resources.invite_teammates_partial_sent
import zentetro.composeapp.generated.resources.invite_teammates_partial_summary
import zentetro.composeapp.generated.resources.org_invite_email_invalid
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringResource

/**
 * All user-facing text goes through strings and plurals, so replacing these lambdas changes every
 * message. profileName and accountEmail are read only when prefilling the team name.
 */
class OrgInviteViewModel(
    private val inviteMemberUseCase: InviteMemberUseCase,
    private val createOrganizationUseCase: CreateOrgUseCase,
    private val organizationRepository: OrganizationRepository,
    private val analyticsHelper: AnalyticsHelper,
    args: OrgInviteArgs,
    private val profileName: suspend () -> String? = { defaultProfileName() },
    private val accountEmail: suspend () -> String? = { defaultAccountEmail() },
    private val strings: (StringResource, Array<out Any>) -> String = { res, args ->
        getStringOutsideComposable(res, *args)
    },
    private val plurals: (PluralStringResource, Int) -> String = { res, count ->
        runBlocking { defaultPluralString(res, count) }
    },
) : BaseViewModel<OrgInviteContract.Event, OrgInviteContract.State, OrgInviteContract.Effect>() {

    private val orgId: String? = args.orgId
    // Caches the organization id once it is known, so later sends skip both the lookup and the
    // creation.
    private var resolvedOrgId: String? = orgId
    // Set only after this view model creates the organization, and reported with every later
    // invite event.
    private var createdTeam = false
    // Remembered even when the user has already typed a name, so that clearing the field later
    // still falls back to it in resolveOrgId.
    private var defaultTeamName: String? = null

    override fun createInitialState() = State()

    init {
        setState { copy(orgId = orgId, needsTeam = orgId == null, teamExists = orgId != null) }
        // A team name is only needed, and so only prefilled, when no organization id was passed
        // in.
        if (orgId == null) prefillTeamName()
    }

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.OnInputChange -> if (!currentState.isSubmitting) setState {
                copy(input = event.value, errorMessage = null, infoMessage = null).withCanSubmit()
            }
            Event.OnCommitInput -> if (!currentState.isSubmitting) commitInput()
            is Event.OnRemoveChip ->
                if (!currentState.isSubmitting) setState {
                    // Commit drops emails already present as chips, so this removes the one chip
                    // with that address.
                    copy(chips = chips.filterNot { it.email == event.email }, errorMessage = null, infoMessage = null)
                        .withCanSubmit()
                }
            is Event.OnTeamNameChange -> setState {
                copy(teamName = event.value, teamNameError = null, errorMessage = null, infoMessage = null)
            }
            Event.OnSendClick -> send()
            Event.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    private fun prefillTeamName() {
        screenModelScope.launch {
            // Prefers the first word of the profile name and falls back to the email's local part.
            // A failing lookup counts as null. For example, "Ada Lovelace" gives "Ada", and
            // "ada.l@host" gives "Ada.l".
            val first = runCatching { profileName() }.getOrNull()?.let(::firstNameOf)
                ?: runCatching { accountEmail() }.getOrNull()?.let(::nameFromEmail)
            if (first != null) {
                val defaultName = strings(Res.string.invite_teammate_default_team_name, arrayOf(first))
                defaultTeamName = defaultName
                // Only fills the field if the user has not typed anything yet.
                if (currentState.teamName.isBlank()) {
                    setState { copy(teamName = defaultName) }
                }
            }
        }
    }

    /**
     * Materializza in chip i token non-vuoti (validi → chip normale, malformati → chip invalido).
     * Ritorna true se ci sono token scartati oltre il cap di 20.
     */
    private fun commitInput(): Boolean {
        val input = currentState.input
        if (input.isBlank()) {
            if (input.isNotEmpty()) setState { copy(input = "") }
            return false
        }
        val parsed = EmailListParser.parse(input)
        // Every malformed chip from this commit gets the same message.
        val invalidReason = if (parsed.invalid.isEmpty()) null else text(Res.string.org_invite_email_invalid)
        val existing = currentState.chips.map { it.email }.toSet()
        // valid prima: se il cap scarta qualcosa, scarta prima i mal formati.
        val newChips = parsed.valid.map { EmailChip(it) } + parsed.invalid.map { EmailChip(it, invalidReason) }
        // Compared only against chips that were already present before this commit.
        val deduped = newChips.filterNot { it.email in existing }
        // Example: 18 existing chips and 4 new tokens give remaining 2. The first two, valid
        // first, are kept, overflow is true and the limit notice is shown.
        val remaining = (MAX_EMAILS - currentState.chips.size).coerceAtLeast(0)
        val overflow = deduped.size > remaining
        val notice = if (overflow) strings(Res.string.invite_teammates_limit, arrayOf(MAX_EMAILS)) else null
        setState {
            // The input is cleared even on overflow, so tokens beyond the cap are dropped from the
            // field.
            copy(chips = chips + deduped.take(remaining), input = "", errorMessage = null, infoMessage = notice).withCanSubmit()
        }
        return overflow
    }

    private fun send() {
        if (currentState.isSubmitting) return
        // Committa un eventuale token ancora nel campo prima di leggere i chip validi.
        if (commitInput()) return // overflow: nessun invio.
        // Malformed chips stay on screen but are never sent.
        val emails = currentState.chips.map { it.email }.filter(EmailListParser::isValid)
        if (emails.isEmpty()) return

        setState {
            copy(
                teamNameError = null,
                chips = chips.map { chip -> if (chip.email in emails) chip.copy(error = null) else chip },
                isSubmitting = true,
                errorMessage = null,
                infoMessage = null,
            )
        }
        screenModelScope.launch {
            // May suspend on the repository and create an organization. On failure it has already
            // written the error to state.
            val currentOrgId = resolveOrgId()
            if (currentOrgId == null) {
                // Errore già emesso da resolveOrgId nello stato.
                setState { copy(isSubmitting = false) }
                return@launch
            }

            val sent = mutableListOf<String>()
            val failed = linkedMapOf<String, String>()
            var savedActually = 0
            // Invites go out one at a time. A failure for one email does not stop the rest.
            for (email in emails) {
                inviteMemberUseCase(currentOrgId, email).fold(
                    onSuccess = { invite ->
                        savedActually++
                        analyticsHelper.logInviteTeammateSent(
                            createdTeam,
                            invite.emailDelivered,
                            emails.size,
                        )
                        if (invite.emailDelivered) {
                            // Only delivered emails leave the chip list.
                            sent += email
                        } else {
                            // The invite was saved but its email was not delivered, so the chip
                            // stays with a reason that quotes the invite code.
                            failed[email] = strings(Res.string.invite_teammate_email_failed, arrayOf(invite.code))
                        }
                    },
                    onFailure = { error ->
                        if (error is CancellationException) throw error
                        failed[email] = if (isSelfInvite(error)) {
                            text(Res.string.invite_teammate_self_error)
                        } else {
                            genericError()
                        }
                    },
                )
            }

            // refreshAll se almeno un invito è stato salvato.
            if (savedActually > 0) {
                // A refresh failure is ignored, except cancellation, so the invite results are
                // still shown.
                runCatching { organizationRepository.refreshAll() }
                    .onFailure { if (it is CancellationException) throw it }
            }

            val sentSet = sent.toSet()
            // Example: three valid emails, two delivered and one failed, leave one chip with its
            // reason and a summary. Malformed chips also remain here and count as failed.
            val remaining = currentState.chips
                .filterNot { it.email in sentSet }
                .map { chip ->
                    val reason = failed[chip.email]
                    if (reason != null) chip.copy(error = reason) else chip
                }
            val summary = if (remaining.isEmpty()) null else summaryOf(sent.size, remaining.size)
            setState { copy(chips = remaining, isSubmitting = false, infoMessage = summary).withCanSubmit() }
            // Navigation happens only when every chip was delivered.
            if (remaining.isEmpty()) setEffect { Effect.ShowSuccessAndPop(sent) }
        }
    }

    private fun summaryOf(sent: Int, failed: Int): String {
        val failedPart = plurals(Res.plurals.invite_teammates_partial_failed, failed)
        // With nothing sent, only the failed count is shown, with no combined summary.
        if (sent == 0) return failedPart
        val sentPart = plurals(Res.plurals.invite_teammates_partial_sent, sent)
        return strings(Res.string.invite_teammates_partial_summary, arrayOf(sentPart, failedPart))
    }

    /**
     * Abilita l'invio se esiste un chip valido OPPURE un token valido non ancora
     * committato nel campo.
     */
    private fun State.withCanSubmit(): State {
        // A valid token still in the field also counts, because send commits it before reading the
        // chips.
        val hasChip = chips.any { EmailListParser.isValid(it.email) }
        val hasPendingInput = EmailListParser.parse(input).valid.isNotEmpty()
        return copy(canSubmit = hasChip || hasPendingInput)
    }

    private suspend fun resolveOrgId(): String? {
        // After the first success, every later send reuses this id.
        resolvedOrgId?.let { return it }

        val existing = try {
            // An organization the user already has is reused, and no new one is created.
            organizationRepository.getMyOrganization()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Napier.w("OrgInviteViewModel: getMyOrganization failed: ${e.message}")
            setState { copy(errorMessage = genericError()) }
            return null
        }
        if (existing != null) {
            resolvedOrgId = existing.id
            setState { copy(teamExists = true) }
            return existing.id
        }

        // A blank field falls back to the prefilled name. If that is also missing, the team-name
        // error blocks sending.
        val name = currentState.teamName.trim().ifBlank { defaultTeamName.orEmpty() }
        if (name.isBlank()) {
            setState { copy(teamNameError = strings(Res.string.invite_teammate_team_name_error, emptyArray())) }
            return null
        }

        // On success the id is cached, so a later retry after failed invites does not create a
        // second organization.
        return createOrganizationUseCase(name).fold(
            onSuccess = { org ->
                resolvedOrgId = org.id
                createdTeam = true
                setState { copy(teamExists = true) }
                org.id
            },
            onFailure = { error ->
                if (error is CancellationException) throw error
                setState { copy(errorMessage = genericError()) }
                null
            },
        )
    }

    private fun text(res: StringResource): String = strings(res, emptyArray())

    private fun genericError(): String = text(Res.string.invite_teammate_generic_error)

    // Uses the structured error code when there is one, and otherwise looks for the same marker in
    // the message.
    private fun isSelfInvite(e: Throwable): Boolean =
        if (e is OrganizationError && e.code != null) {
            e.code == "self_invite"
        } else {
            e.message?.contains("self_invite") == true
        }

    companion object {
        const val MAX_EMAILS = 20

        /**
         * Splits on single spaces after trimming and takes the first non-blank piece. "Ada
         * Lovelace" splits into "Ada", "" and "Lovelace", giving "Ada". Blank input gives null.
         */
        fun firstNameOf(fullName: String): String? = fullName.trim().split(' ').firstOrNull { it.isNotBlank() }

        /**
         * "ada@host" gives "Ada". Text without '@', or with an empty local part, gives null.
         */
        fun nameFromEmail(email: String): String? {
            if ('@' !in email) return null
            val localPart = email.substringBefore('@').trim()
            return localPart.replaceFirstChar { it.uppercase() }.ifBlank { null }
        }
    }
}
