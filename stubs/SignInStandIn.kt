// Stand-in for the account sign-in service, which is not rebuilt here: it signs an account in with a
// fresh token and leaves the session where AccountSessionStore.load() reads it; SyncStandIn accepts
// only the sessions it issued.
package com.torneria.stubs

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class SignInStandIn {
    private val accountByToken = ConcurrentHashMap<String, String>()

    fun signIn(context: Context, accountId: String): String {
        val token = UUID.randomUUID().toString()
        accountByToken[token] = accountId
        context.getSharedPreferences("adaptive_fitness_account", Context.MODE_PRIVATE).edit()
            .putString("account_id", accountId).putString("refresh_token", token).commit()
        return token
    }

    fun accepts(accountId: String?, token: String?): Boolean = token != null && accountByToken[token] == accountId
}
