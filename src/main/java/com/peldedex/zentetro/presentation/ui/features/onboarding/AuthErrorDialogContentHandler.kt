/*
 * Maps a Supabase authentication error code, possibly null, to the pair of localized string
 * resources that an error dialog shows as its title and message. The mapping is a default method
 * on an interface, so any class that implements AuthErrorDialogContentHandler gets it without
 * writing code and may still override it. It is a pure lookup with no state: it only builds an
 * ErrorDialogContent from generated Res.string entries, and those entries are references until
 * they are resolved for the current locale.
 */
package com.peldedex.zentetro.presentation.ui.features.onboarding

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import io.github.jan.supabase.auth.exception.AuthErrorCode
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_email_exists_message
import zentetro.composeapp.generated.resources.error_email_exists_title
import zentetro.composeapp.generated.resources.error_email_not_confirmed_message
import zentetro.composeapp.generated.resources.error_email_not_confirmed_title
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_invalid_credentials_message
import zentetro.composeapp.generated.resources.error_invalid_credentials_title
import zentetro.composeapp.generated.resources.error_otp_expired_message
import zentetro.composeapp.generated.resources.error_otp_expired_title
import zentetro.composeapp.generated.resources.error_over_email_send_rate_limit_message
import zentetro.composeapp.generated.resources.error_over_email_send_rate_limit_title
import zentetro.composeapp.generated.resources.error_over_request_rate_limit_message
import zentetro.composeapp.generated.resources.error_over_request_rate_limit_title
import zentetro.composeapp.generated.resources.error_over_sms_send_rate_limit_message
import zentetro.composeapp.generated.resources.error_over_sms_send_rate_limit_title
import zentetro.composeapp.generated.resources.error_phone_exists_message
import zentetro.composeapp.generated.resources.error_phone_exists_title
import zentetro.composeapp.generated.resources.error_phone_not_confirmed_message
import zentetro.composeapp.generated.resources.error_phone_not_confirmed_title
import zentetro.composeapp.generated.resources.error_same_password_message
import zentetro.composeapp.generated.resources.error_same_password_title
import zentetro.composeapp.generated.resources.error_session_expired_message
import zentetro.composeapp.generated.resources.error_session_expired_title
import zentetro.composeapp.generated.resources.error_signup_disabled_message
import zentetro.composeapp.generated.resources.error_signup_disabled_title
import zentetro.composeapp.generated.resources.error_title
import zentetro.composeapp.generated.resources.error_user_banned_message
import zentetro.composeapp.generated.resources.error_user_banned_title
import zentetro.composeapp.generated.resources.error_user_not_found_message
import zentetro.composeapp.generated.resources.error_user_not_found_title
import zentetro.composeapp.generated.resources.error_weak_password_message
import zentetro.composeapp.generated.resources.error_weak_password_title

/**
 * Interfaz para mapear códigos de error de autenticación (Supabase) a contenido localizado
 * para el diálogo de error.
 */
interface AuthErrorDialogContentHandler {

    /**
     * Convierte un [AuthErrorCode] de Supabase en un [ErrorDialogContent]
     * con los recursos de texto de Compose Multiplatform.
     */
    fun getAuthErrorDialogContent(errorCode: AuthErrorCode?): ErrorDialogContent {
        // The subject is nullable and each branch matches one AuthErrorCode value by equality, so
        // null never matches a named branch and falls through to else together with every code not
        // listed here; because else exists, codes the library adds later still compile and simply
        // get the generic dialog until a branch is written for them.
        return when (errorCode) {
            // Each branch pairs a title and a message whose resource keys share one prefix, e.g.
            // EmailExists uses error_email_exists_title and error_email_exists_message; a new
            // branch needs both keys defined in the string resources, otherwise the generated
            // Res.string accessors do not exist and the file does not compile.
            AuthErrorCode.EmailExists -> ErrorDialogContent(
                title = Res.string.error_email_exists_title,
                message = Res.string.error_email_exists_message
            )

            AuthErrorCode.PhoneExists -> ErrorDialogContent(
                title = Res.string.error_phone_exists_title,
                message = Res.string.error_phone_exists_message
            )

            // Branch order does not matter here, since each branch compares against a different
            // value and at most one can match.
            AuthErrorCode.UserNotFound -> ErrorDialogContent(
                title = Res.string.error_user_not_found_title,
                message = Res.string.error_user_not_found_message
            )

            AuthErrorCode.SessionExpired -> ErrorDialogContent(
                title = Res.string.error_session_expired_title,
                message = Res.string.error_session_expired_message
            )

            AuthErrorCode.SignupDisabled -> ErrorDialogContent(
                title = Res.string.error_signup_disabled_title,
                message = Res.string.error_signup_disabled_message
            )

            AuthErrorCode.UserBanned -> ErrorDialogContent(
                title = Res.string.error_user_banned_title,
                message = Res.string.error_user_banned_message
            )

            AuthErrorCode.EmailNotConfirmed -> ErrorDialogContent(
                title = Res.string.error_email_not_confirmed_title,
                message = Res.string.error_email_not_confirmed_message
            )

            AuthErrorCode.PhoneNotConfirmed -> ErrorDialogContent(
                title = Res.string.error_phone_not_confirmed_title,
                message = Res.string.error_phone_not_confirmed_message
            )

            AuthErrorCode.WeakPassword -> ErrorDialogContent(
                title = Res.string.error_weak_password_title,
                message = Res.string.error_weak_password_message
            )

            AuthErrorCode.OtpExpired -> ErrorDialogContent(
                title = Res.string.error_otp_expired_title,
                message = Res.string.error_otp_expired_message
            )

            AuthErrorCode.InvalidCredentials -> ErrorDialogContent(
                title = Res.string.error_invalid_credentials_title,
                message = Res.string.error_invalid_credentials_message
            )

            // The three rate-limit codes each keep their own title and message pair instead of
            // sharing one, so request, email and SMS limits can be worded differently; sharing
            // text would mean pointing these branches at the same keys.
            AuthErrorCode.OverRequestRateLimit -> ErrorDialogContent(
                title = Res.string.error_over_request_rate_limit_title,
                message = Res.string.error_over_request_rate_limit_message
            )

            AuthErrorCode.OverEmailSendRateLimit -> ErrorDialogContent(
                title = Res.string.error_over_email_send_rate_limit_title,
                message = Res.string.error_over_email_send_rate_limit_message
            )

            AuthErrorCode.OverSmsSendRateLimit -> ErrorDialogContent(
                title = Res.string.error_over_sms_send_rate_limit_title,
                message = Res.string.error_over_sms_send_rate_limit_message
            )

            // SamePassword is the last named case; the fallback below uses error_title, a key
            // without a per-code prefix, together with error_generic_message.
            AuthErrorCode.SamePassword -> ErrorDialogContent(
                title = Res.string.error_same_password_title,
                message = Res.string.error_same_password_message
            )

            // Caso por defecto para códigos nulos o no contemplados
            else -> ErrorDialogContent(
                title = Res.string.error_title,
                message = Res.string.error_generic_message
            )
        }
    }
}
