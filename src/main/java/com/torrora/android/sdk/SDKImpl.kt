/*
 * The SDK's entry point for the game. The game calls init once when it starts, which keeps the
 * application context that the SDK's stores and its account server client use. Screens report
 * back here, such as onPasswordChanged after a password change.
 */
package com.torrora.android.sdk

import android.app.Activity
import android.content.Context

import com.torrora.login.view.AccountStore

class SDKImpl private constructor() {

    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * A changed password ends the signed-in session; the account history stays.
     */
    fun onPasswordChanged(activity: Activity) {
        AccountStore.signOut()
    }

    companion object {
        private val instance = SDKImpl()

        @JvmStatic
        fun getInstance(): SDKImpl = instance
    }
}
