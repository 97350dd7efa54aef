package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.torrora.login.ThirdLoginCallback
import com.torrora.login.deliver
import stubs.ThirdSignInPage

/**
 * Runs Epic's sign-in (the stand-in page of stubs/) and hands its outcome to the callback given to
 * start, then closes.
 */
class EpicLoginAct : Activity() {

    companion object {
        private const val REQUEST_CODE = 3301
        private var callback: ThirdLoginCallback? = null

        fun start(activity: Activity, callback: ThirdLoginCallback) {
            this.callback = callback
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) ThirdSignInPage.startForResult(this, "33", REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CODE) return
        callback?.deliver("33", resultCode, data)
        callback = null
        finish()
    }
}
