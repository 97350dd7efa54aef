package com.torrora.login

import com.torrora.android.sdk.R
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity

/**
 * Step 1 of the bound-email change: the account server checks the code mailed to the current
 * email, then the activity moves on to step 2 with that email and code.
 */
class VerifyOldEmailFragment : EmailCodeFragment(R.layout.qg_fragment_email_old) {

    override fun submit(email: String, code: String) {
        AccountApi.post("email/verify", mapOf("email" to email, "code" to code)) { result, msg, _ ->
            val activity = activity as? EmailBindChangeActivity
            if (result != 0) showText(msg) else activity?.navigate(2, email, code)
        }
    }
}
