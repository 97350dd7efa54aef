package com.torrora.login

import android.app.Activity
import android.content.Intent

import com.torrora.android.sdk.R
import com.torrora.login.view.AccountStore

/**
 * Step 2 of the bound-email change: with the old email and code of step 1 (the email and code
 * arguments) and the new email's code, the account server binds the new email in place of the
 * old. On success the device's account becomes the new email and the screen closes with
 * RESULT_OK and the new email for the game.
 */
class BindNewEmailFragment : EmailCodeFragment(R.layout.qg_fragment_email_new) {

    override fun submit(email: String, code: String) {
        val oldEmail = requireArguments().getString("email") ?: ""
        val params = mapOf("oldEmail" to oldEmail, "oldCode" to (requireArguments().getString("code") ?: ""),
            "newEmail" to email, "newCode" to code)
        AccountApi.post("email/bind", params) { result, msg, _ ->
            if (result != 0) {
                showText(msg)
                return@post
            }
            AccountStore.removeAccount(oldEmail)
            AccountStore.saveLogin(email)
            val activity = activity ?: return@post
            ToastUtils.showText(activity, activity.getString(R.string.qg_email_changed, email))
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("email", email))
            activity.finish()
        }
    }
}
