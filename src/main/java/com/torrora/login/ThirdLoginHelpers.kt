/*
 * The SDK's sign-in helpers, one per third-party provider. Each runs its provider's sign-in (the
 * stand-in page of stubs/ThirdSignInPage.kt) and hands the outcome to a ThirdLoginCallback. Facebook,
 * Twitter, Line and Google get it from onActivityResult, which the calling activity forwards;
 * VK and TikTok leave it to the activity's own onActivityResult (request codes 1211 and 1024);
 * the others answer the callback directly.
 */
package com.torrora.login

import android.app.Activity
import android.content.Intent

import stubs.ThirdSignInPage

/**
 * Maps the result of a provider's sign-in (RESULT_OK with uid, name and token, RESULT_CANCELED, or
 * any other code with an error) to the callback.
 */
private fun ThirdLoginCallback.deliver(openType: String, resultCode: Int, data: Intent?) {
    when (resultCode) {
        Activity.RESULT_OK -> onAuthSuccess(data!!.getStringExtra("uid")!!, data.getStringExtra("name") ?: "",
            data.getStringExtra("token") ?: "", "", openType)
        Activity.RESULT_CANCELED -> onCancel(openType)
        else -> onAuthFailed(openType, data?.getStringExtra("error") ?: "")
    }
    onFinish()
}

private fun signIn(activity: Activity, openType: String, callback: ThirdLoginCallback) {
    ThirdSignInPage.start(activity, openType) { resultCode, data -> callback.deliver(openType, resultCode, data) }
}

/** A provider whose sign-in answers the activity's onActivityResult under its own request code. */
open class ResultLoginHelper(private val openType: String, private val requestCode: Int) {

    internal var callback: ThirdLoginCallback? = null

    fun login(activity: Activity) {
        ThirdSignInPage.startForResult(activity, openType, requestCode)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) callback?.deliver(openType, resultCode, data)
    }
}

class FacebookLoginHelper : ResultLoginHelper("6", 64206) {
    fun setCallback(callback: ThirdLoginCallback) {
        this.callback = callback
    }
}

class TwitterLoginHelper : ResultLoginHelper("10", 140) {
    fun init(activity: Activity, callback: ThirdLoginCallback) {
        this.callback = callback
    }
}

class LineLoginHelper : ResultLoginHelper("11", 1101) {
    fun init(activity: Activity, callback: ThirdLoginCallback) {
        this.callback = callback
    }
}

object GoogleLoginHelper {
    private val helper = ResultLoginHelper("8", 9001)

    fun login(activity: Activity, callback: ThirdLoginCallback) {
        helper.callback = callback
        helper.login(activity)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        helper.onActivityResult(requestCode, resultCode, data)
    }
}

class NaverLoginHelper {
    private var callback: ThirdLoginCallback? = null

    fun init(activity: Activity, callback: ThirdLoginCallback) {
        this.callback = callback
    }

    fun login(activity: Activity) {
        signIn(activity, "9", callback!!)
    }
}

class TapTapLoginHelper {
    fun login(activity: Activity, callback: ThirdLoginCallback) = signIn(activity, "21", callback)
}

object KakaoLoginHelper {
    fun login(activity: Activity, callback: ThirdLoginCallback) = signIn(activity, "31", callback)
}

object PlayGamesLoginHelper {
    fun login(activity: Activity, callback: ThirdLoginCallback) = signIn(activity, "17", callback)
}

object AppleLoginHelper {
    fun login(activity: Activity, callback: ThirdLoginCallback) = signIn(activity, "16", callback)
}

/** VK's sign-in answers the activity's onActivityResult with request code 1211. */
object VkLoginHelper {
    fun login(activity: Activity) = ThirdSignInPage.startForResult(activity, "14", 1211)
}

/** TikTok's sign-in answers the activity's onActivityResult with request code 1024. */
object TikTokLoginHelper {
    fun login(activity: Activity) = ThirdSignInPage.startForResult(activity, "27", 1024)
}
