package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.torrora.login.ResultLoginHelper
import com.torrora.login.ThirdLoginCallback

/**
 * Runs Epic's sign-in (the stand-in page of stubs/) and hands its outcome to the callback given to
 * start, then closes.
 */
class EpicLoginAct : Activity() {

    companion object {
        private val helper = ResultLoginHelper("33", 3301)

        fun start(activity: Activity, callback: ThirdLoginCallback) {
            helper.callback = callback
            activity.startActivity(Intent(activity, EpicLoginAct::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) helper.login(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        helper.onActivityResult(requestCode, resultCode, data)
        finish()
    }
}
