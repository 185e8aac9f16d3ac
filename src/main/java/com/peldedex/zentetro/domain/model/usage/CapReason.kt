package com.peldedex.zentetro.domain.model.usage

/**
 * Причина, по которой действие отрезано лимитом; [analyticsKey] — её
 * значение для аналитики.
 */
enum class CapReason(val analyticsKey: String) {
    /**
     * Analytics keys differ from constant names, so change keys only with the analytics side.
     */
    FREE_FILE("free_file_cap"),
    FREE_MONTHLY("monthly_minutes"),
    TRIAL_FILE("trial_file_cap"),
    TRIAL_BUDGET("trial_budget"),
    PRO_FILE("pro_file_cap"),
}
