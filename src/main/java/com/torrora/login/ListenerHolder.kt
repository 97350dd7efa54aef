package com.torrora.login

/**
 * Holds the listener that the game registers before it starts the third-party bind check.
 */
object ListenerHolder {

    /**
     * code: 1 bound, 0 not bound, -1 cancelled, -2 sign-in failed, or the account server
     * client's error code.
     */
    fun interface CheckThirdBindListener {
        fun onResult(code: Int, msg: String)
    }

    private var checkThirdBindListener: CheckThirdBindListener? = null

    fun setCheckThirdBindListener(listener: CheckThirdBindListener?) {
        checkThirdBindListener = listener
    }

    fun getCheckThirdBindListener(): CheckThirdBindListener? = checkThirdBindListener
}
