package com.torrora.login

/**
 * Asks the account server whether a third-party account (openType and uid) is bound to an
 * account. Errors reach the view with the client's or the server's code and message.
 */
class CheckBindPresenter(private val view: CheckBindView) {

    interface CheckBindView {
        fun onBound()
        fun onNotBound()
        fun onError(code: Int, error: String)
    }

    fun checkBind(uid: String, openType: String) {
        AccountApi.post("bind/check", mapOf("uid" to uid, "openType" to openType)) { code, msg, answer ->
            when {
                code != 0 -> view.onError(code, msg)
                answer!!.getBoolean("bound") -> view.onBound()
                else -> view.onNotBound()
            }
        }
    }
}
