package com.torrora.login

/**
 * How a third-party sign-in hands its outcome back.
 */
abstract class ThirdLoginCallback {

    abstract fun onAuthSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String)

    abstract fun onCancel(openType: String)

    abstract fun onAuthFailed(openType: String, message: String)

    abstract fun onFinish()
}
