package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * User preference data model
 */
@Serializable
@SerialName("UserAppPreference")
data class UserAppPreference(
    val useCase: String = "", // use case
    val painPoint: String = "", // pain point
    val aiPreference: String = "", // AI preference
    val language: String = "", // preferred language
    val persona: String = "", // user persona
    // Free text entered for the "Other" options
    val personaOther: String = "", // other text for persona
    val useCaseOther: String = "", // other text for use case
    val painPointOther: String = "", // other text for pain point
)
