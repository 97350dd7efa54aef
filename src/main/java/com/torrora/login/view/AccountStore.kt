package com.torrora.login.view

import android.content.Context

import com.torrora.android.sdk.SDKImpl

/**
 * The accounts this device has used, kept in SharedPreferences: the history, most recent first,
 * and the account that is signed in now, if any.
 */
object AccountStore {

    class LoginInfo(val account: String?, val historyAccount: List<String>)

    private const val HISTORY = "history"
    private const val ACCOUNT = "account"

    private fun prefs() = SDKImpl.getInstance().context.getSharedPreferences("torrora_accounts", Context.MODE_PRIVATE)

    private fun history(): List<String> = prefs().getString(HISTORY, "")!!.split('\n').filter { it.isNotEmpty() }

    fun getLastLoginInfo(): LoginInfo = LoginInfo(prefs().getString(ACCOUNT, null), history())

    /** Signs the account in and puts it first in the history. */
    fun saveLogin(account: String) {
        val history = listOf(account) + history().filter { it != account }
        prefs().edit().putString(ACCOUNT, account).putString(HISTORY, history.joinToString("\n")).apply()
    }

    fun removeAccount(account: String) {
        prefs().edit().putString(HISTORY, history().filter { it != account }.joinToString("\n")).apply()
    }

    fun signOut() {
        prefs().edit().remove(ACCOUNT).apply()
    }
}
