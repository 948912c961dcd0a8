/*
 * Reads the signed-in account from the app's private preferences and pairs its id with its refresh
 * token. The store only reads, so sign-in has to write both keys beforehand.
 */
package com.torneria.app

import android.content.Context

class AccountSessionStore(context: Context) {
    private val preferences = context.getSharedPreferences("adaptive_fitness_account", Context.MODE_PRIVATE)

    /**
     * The session that sign-in left; null until both the account id and its token are stored.
     */
    fun load(): AccountSession? {
        val accountId = preferences.getString("account_id", null) ?: return null
        val refreshToken = preferences.getString("refresh_token", null) ?: return null
        return AccountSession(accountId, refreshToken)
    }
}

data class AccountSession(val accountId: String, val refreshToken: String)
