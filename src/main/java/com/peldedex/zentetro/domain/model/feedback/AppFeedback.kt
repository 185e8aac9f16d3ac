/*
 * Builds a one-line device label, dropping the maker when the model already starts with it and
 * falling back to the system alone when the model is blank.
 */
package com.peldedex.zentetro.domain.model.feedback

/** Human label for diagnostics: "Manufacturer Model · <system>". */
fun feedbackDeviceLabel(manufacturer: String, model: String, system: String): String {
    val maker = manufacturer.trim()
    val name = model.trim()
    val base = when {
        name.isEmpty() -> ""
        // For example, maker "Acme" with model "acme X1" keeps only "acme X1", because the prefix
        // check ignores case.
        maker.isNotEmpty() && !name.startsWith(maker, ignoreCase = true) -> "$maker $name"
        else -> name
    }
    return if (base.isEmpty()) system.trim() else "$base · ${system.trim()}"
}
