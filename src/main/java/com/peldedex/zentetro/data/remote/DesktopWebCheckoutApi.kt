/*
 * Sends authenticated JSON POSTs to three server functions that start a checkout, open a billing
 * portal and fetch plan prices, and turns each response into a result value. Each public method
 * first gets the current session token. Without one, it returns a not-signed-in result, or null
 * for prices, and sends no request. The shared post helper builds the URL and headers. Status and
 * body go to a mapping helper, and any thrown Exception is logged and turned into the error
 * result.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.BuildKonfig
import io.github.aakira.napier.Napier
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.ktor.client.HttpClient
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.preparePost
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Desktop implementation of [WebCheckoutGateway]: POSTs to the Edge Functions
 * (`create-web-checkout`, `create-web-portal`, `get-web-prices`) with the signed-in
 * user's JWT + anon apikey, and maps the responses.
 */
class DesktopWebCheckoutApi(
    private val supabase: SupabaseClient,
    private val httpClient: HttpClient,
) : WebCheckoutGateway {

    override suspend fun startCheckout(plan: String, locale: String?): CheckoutStart {
        return try {
            // The return inside try leaves the whole method with NotSignedIn, so no request is
            // made without a session.
            val token = accessToken() ?: return CheckoutStart.NotSignedIn
            val res = post("create-web-checkout", token, checkoutBody(plan, locale))
            mapCheckoutResponse(res.status.value, res.bodyAsText()).also {
                // Only the Error outcome is logged, with the HTTP status; every other outcome
                // passes through unchanged.
                if (it == CheckoutStart.Error) Napier.w("$TAG: create-web-checkout failed with ${res.status}")
            }
        } catch (e: Exception) {
            Napier.e("$TAG: create-web-checkout failed", e)
            CheckoutStart.Error
        }
    }

    override suspend fun openPortal(locale: String?): PortalStart {
        return try {
            val token = accessToken() ?: return PortalStart.NotSignedIn
            val res = post("create-web-portal", token, portalBody(locale))
            mapPortalResponse(res.status.value, res.bodyAsText()).also {
                if (it == PortalStart.Error) Napier.w("$TAG: create-web-portal failed with ${res.status}")
            }
        } catch (e: Exception) {
            Napier.e("$TAG: create-web-portal failed", e)
            PortalStart.Error
        }
    }

    override suspend fun fetchPrices(): List<WebPlanPrice>? {
        return try {
            val token = accessToken() ?: return null
            // Prices take no parameters, so an empty JSON object is the body.
            val res = post("get-web-prices", token, "{}")
            mapPricesResponse(res.status.value, res.bodyAsText()).also {
                // Null covers a missing session, a failed mapping and an exception alike, so
                // callers cannot tell these cases apart.
                if (it == null) Napier.w("$TAG: get-web-prices failed with ${res.status}")
            }
        } catch (e: Exception) {
            Napier.e("$TAG: get-web-prices failed", e)
            null
        }
    }

    private suspend fun accessToken(): String? {
        // Waiting for initialization first lets a session restored from storage be seen instead of
        // an early null.
        supabase.auth.awaitInitialization()
        return supabase.auth.currentSessionOrNull()?.accessToken
    }

    private suspend fun post(function: String, token: String, json: String): HttpResponse {
        // For example, "get-web-prices" yields the project URL followed by
        // /functions/v1/get-web-prices.
        val url = "${BuildKonfig.SUPABASE_PROJECT_URL}/functions/v1/$function"
        return httpClient.preparePost {
            url(url)
            contentType(ContentType.Application.Json)
            bearerAuth(token)
            header("apikey", BuildKonfig.SUPABASE_ANON_KEY)
            setBody(json)
        }.execute()
    }

    private companion object {
        const val TAG = "DesktopWebCheckoutApi"
    }
}
