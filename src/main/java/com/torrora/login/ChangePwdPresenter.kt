/*
 * Reads the signed-in email from AccountStore and sends it with both passwords to the server's
 * password/change path. With no signed-in account, it reports the error without any request.
 */
package com.torrora.login

import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.login.view.AccountStore

/**
 * Changes the signed-in account's password on the account server. Every outcome reaches the view,
 * through onChangeSuccess or showError.
 */
class ChangePwdPresenter(private val view: ChangePwdView) {

    interface ChangePwdView {
        fun onChangeSuccess()
        fun showError(msg: String)
    }

    fun changePassword(oldPassword: String, newPassword: String) {
        val account = AccountStore.getLastLoginInfo().account
        if (account == null) {
            view.showError(SDKImpl.getInstance().context.getString(R.string.gs_common_error_not_signed_in))
            return
        }
        val params = mapOf("email" to account, "oldPassword" to oldPassword, "newPassword" to newPassword)
        // AccountApi calls back on the main thread, so the view may update its widgets directly.
        AccountApi.post("password/change", params) { code, msg, _ ->
            if (code == 0) view.onChangeSuccess() else view.showError(msg)
        }
    }
}
