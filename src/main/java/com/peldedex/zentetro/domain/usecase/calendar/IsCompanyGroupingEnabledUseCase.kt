package com.peldedex.zentetro.domain.usecase.calendar

import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository
import kotlinx.coroutines.flow.first
import java.util.concurrent.CancellationException

/**
 * 同社まとめ表示が有効かどうかを判定する。명시적으로 설정한 적이 있으면 그 값을,
 * 한 번도 안 했으면 *조직의 영업 계정 목록이 비어 있지 않을 때만* ON으로 결정(결과는 저장해서
 * 이후부터는 그대로 쓴다). 조직 조회에 실패하면 조직 없이 목록을 갱신하고,
 * 목록 갱신이 실패하면 false (이때는 저장하지 않는다).
 */
class IsCompanyGroupingEnabledUseCase(
    private val settingsRepository: SettingsRepository,
    private val organizationRepository: OrganizationRepository,
    private val salesAccountRepository: SalesAccountRepository
) {
    suspend operator fun invoke(): Boolean {
        // Once decided, the stored value wins and no network call is made.
        if (settingsRepository.getCompanyGroupingDecided().first()) {
            return settingsRepository.getCompanyGroupingEnabled().first()
        }
        // A failed organization lookup falls back to a null id and does not abort the decision.
        val orgId = try {
            organizationRepository.getMyOrganization()?.id
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        // A failed refresh returns false without saving, so the decision is retried on the next
        // call.
        val rows = salesAccountRepository.refresh(orgId).getOrNull() ?: return false
        val hasAccounts = rows.isNotEmpty()
        settingsRepository.saveCompanyGroupingEnabled(hasAccounts)
        // Decided is written after the value, so a reader that sees decided true finds the stored
        // value already set.
        settingsRepository.saveCompanyGroupingDecided(true)
        return hasAccounts
    }
}
