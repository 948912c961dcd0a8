/*
 * Builds Retrofit clients for TorneRiaApi that decode JSON responses, optionally through an OkHttp
 * interceptor that adds account headers. Both entry points delegate to the private create and
 * differ only in whether that interceptor is installed. The authenticated variant reads the
 * session store on every request rather than at build time.
 */
package com.torneria.app.data

import com.torneria.app.AccountSessionStore
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object RetrofitProvider {
    /**
     * Requests from this client carry no added Authorization or account headers.
     */
    fun create(baseUrl: String): TorneRiaApi = create(baseUrl, authentication = null)

    /**
     * The session is loaded inside the interceptor, so a later store change applies to following
     * calls; with no stored session each call fails with MissingAccountSessionException.
     */
    internal fun createAuthenticated(baseUrl: String, sessions: AccountSessionStore): TorneRiaApi {
        return create(
            baseUrl = baseUrl,
            authentication = Interceptor { chain ->
                val session = sessions.load() ?: throw MissingAccountSessionException()
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Authorization", "Bearer ${session.refreshToken}")
                        .header("X-Adaptive-Account-Id", session.accountId)
                        .build(),
                )
            },
        )
    }

    /**
     * Unknown JSON keys are ignored, so extra server fields do not break decoding; a missing
     * trailing slash is appended, e.g. "base/api" becomes "base/api/".
     */
    private fun create(
        baseUrl: String,
        authentication: Interceptor?,
    ): TorneRiaApi {
        val client = OkHttpClient.Builder().apply {
            authentication?.let { addInterceptor(it) }
        }.build()

        // Retrofit requires the base URL to end with a slash.
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith('/')) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(
                Json { ignoreUnknownKeys = true }.asConverterFactory(
                    "application/json".toMediaType(),
                ),
            )
            .build()
            .create(TorneRiaApi::class.java)
    }
}
