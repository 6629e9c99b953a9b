/*
 * Payment request models: creation parameters, two sealed confirm-parameter variants, and
 * client-secret wrappers that check the secret's format and derive its id when they are
 * constructed.
 */
package model

enum class ProcessingMode { Automatic }

class ExtraDetails(val params: Map<String, Any?>?)

/** Parameters of a session request, in the order the holder passes them. */
data class CreateParams(
    val s2: String,
    val mode: ProcessingMode,
    val s5: String,
    val s3: String,
    val s4: String,
    val extraDetails: ExtraDetails?,
    val s7: String,
    val integer: Int?,
    val s6: String
)

sealed interface ConfirmParams

data class SourceConfirmParams(
    val clientSecret: String,
    val id: String,
    val value: Any?,
    val extra: String,
    val options: Map<String, Any?>?
) : ConfirmParams

data class SavedConfirmParams(
    val clientSecret: String,
    val id: String,
    val extra: String,
    val options: Map<String, Any?>?
) : ConfirmParams

class IntentResult

/** A client secret "<prefix>_<id>_secret_<secret>"; id is the part before "_secret". */
private fun secretId(value: String, prefix: String): String {
    // With prefix "pi", "pi_abc_secret_xyz" passes and gives the id "pi_abc". "pi_a_b_secret_xyz"
    // throws IllegalArgumentException, because no part may contain an underscore.
    require(Regex("${prefix}_[^_]+_secret_[^_]+").matches(value)) { "Invalid client secret: $value" }
    return value.substringBefore("_secret")
}

class PaymentSecret(value: String) {
    val id = secretId(value, "pi")
}

class SetupSecret(value: String) {
    val id = secretId(value, "seti")
}
