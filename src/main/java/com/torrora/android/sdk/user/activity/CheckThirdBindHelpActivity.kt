/*
 * Runs one third-party sign-in chosen by the openType extra, then asks the server whether that
 * third-party account is already bound, and reports the answer to a listener held in
 * ListenerHolder. onCreate sends each type to its own bind method. Each helper delivers its
 * outcome to the shared bindCallback, either directly or, for TikTok and VK, through
 * onActivityResult. A successful authorization shows a loading indicator and calls
 * CheckBindPresenter.checkBind, whose answer arrives through onBound, onNotBound or onError. Every
 * outcome ends in finishWithResult, which notifies the listener and closes the activity.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.torrora.android.sdk.R
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.thirdlogin.EpicLoginAct
import com.torrora.login.AppleLoginHelper
import com.torrora.login.CheckBindPresenter
import com.torrora.login.FacebookLoginHelper
import com.torrora.login.GoogleLoginHelper
import com.torrora.login.KakaoLoginHelper
import com.torrora.login.LineLoginHelper
import com.torrora.login.ListenerHolder
import com.torrora.login.NaverLoginHelper
import com.torrora.login.PlayGamesLoginHelper
import com.torrora.login.TapTapLoginHelper
import com.torrora.login.ThirdLoginCallback
import com.torrora.login.TikTokLoginHelper
import com.torrora.login.TwitterLoginHelper
import com.torrora.login.VkLoginHelper

class CheckThirdBindHelpActivity : MvpBaseActivity<CheckBindPresenter>(), CheckBindPresenter.CheckBindView {

    private val tag = "GSCheckBindHelpAct"

    // 回调监听
    private val bindCallback: ThirdLoginCallback by lazy {
        // One instance serves every provider and is created on first use. A cancel maps to code -1
        // and an authorization failure to -2, with the provider's own message passed along.
        object : ThirdLoginCallback() {
            override fun onCancel(openType: String) {
                finishWithResult(-1, "user cancel")
            }

            /**
             * Only uid and openType reach the presenter; the user name and both tokens are not
             * used here.
             */
            override fun onAuthSuccess(uid: String, userName: String, accessToken: String, appToken: String, openType: String) {
                showLoading()
                presenter!!.checkBind(uid, openType)
            }

            override fun onAuthFailed(openType: String, message: String) {
                finishWithResult(-2, message)
            }

            override fun onFinish() {}
        }
    }

    override fun createPresenter(): CheckBindPresenter {
        return CheckBindPresenter(this)
    }

    companion object Launcher {
        /**
         * The activity is launched for a result with request code 509, but the outcome goes
         * through the ListenerHolder listener, because finishWithResult never calls setResult.
         */
        fun start(activity: Activity, openType: String) {
            val intent = Intent(activity, CheckThirdBindHelpActivity::class.java)
            intent.putExtra("openType", openType)
            activity.startActivityForResult(intent, 509)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        val loginType = intent.getStringExtra("openType") ?: ""
        // Any openType not listed, including the empty default used when the extra is missing,
        // starts no flow and leaves the activity open.
        when (loginType) {
            "6" -> bindFacebook()
            "10" -> bindTwitter()
            "31" -> bindKakao()
            "21" -> bindTapTap()
            "9" -> bindNaver()
            "11" -> bindLine()
            "14" -> bindVk()
            "8" -> bindGoogle()
            "17" -> bindPlayGame()
            "27" -> bindTikTok()
            "16" -> bindApple()
            "33" -> bindEpic()
        }
    }

    /**
     * The Facebook, Twitter, Naver, Line and TapTap helpers are kept in fields and created once.
     * Repeated calls reuse them, and onActivityResult can pass results to the same instances.
     */
    private var facebookLogin: FacebookLoginHelper? = null
    private fun bindFacebook() {
        if (facebookLogin == null) {
            facebookLogin = FacebookLoginHelper()
            facebookLogin?.setCallback(getCallback())
        }
        facebookLogin?.login(this)
    }

    private fun bindKakao() {
        Log.d(tag, "bindKakao")
        KakaoLoginHelper.login(this, getCallback())
    }

    private var twitterLogin: TwitterLoginHelper? = null
    private fun bindTwitter() {
        Log.d(tag, "bindTwitter")
        if (twitterLogin == null) {
            twitterLogin = TwitterLoginHelper()
            twitterLogin!!.init(this, getCallback())
        }
        twitterLogin!!.login(this)
    }

    private var naverLogin: NaverLoginHelper? = null
    private fun bindNaver() {
        Log.d(tag, "bindNaver")
        if (naverLogin == null) {
            naverLogin = NaverLoginHelper()
            naverLogin!!.init(this, getCallback())
        }
        naverLogin!!.login(this)
    }

    private var lineLogin: LineLoginHelper? = null
    private fun bindLine() {
        Log.d(tag, "bindLine")
        if (lineLogin == null) {
            lineLogin = LineLoginHelper()
            lineLogin!!.init(this, getCallback())
        }
        lineLogin?.login(this)
    }

    private fun bindVk() {
        Log.d(tag, "bindVk")
        // The VK helper takes no callback; its outcome comes back through the 1211 branch of
        // onActivityResult.
        VkLoginHelper.login(this)
    }

    private var tapTapLogin: TapTapLoginHelper? = null
    private fun bindTapTap() {
        Log.d(tag, "bindTapTap")
        if (tapTapLogin == null) {
            tapTapLogin = TapTapLoginHelper()
        }
        tapTapLogin?.login(this, getCallback())
    }

    private fun bindGoogle() {
        Log.d(tag, "bindGoogle")
        GoogleLoginHelper.login(this, getCallback())
    }

    private fun bindPlayGame() {
        Log.d(tag, "bindPlayGame")
        PlayGamesLoginHelper.login(this, getCallback())
    }

    private fun bindTikTok() {
        Log.d(tag, "bindTikTok")
        // The TikTok helper also takes no callback; its outcome is handled in the 1024 branch of
        // onActivityResult.
        TikTokLoginHelper.login(this)
    }

    private fun bindApple() {
        Log.d(tag, "bindApple")
        AppleLoginHelper.login(this, getCallback())
    }

    private fun bindEpic() {
        Log.d(tag, "bindEpic")
        EpicLoginAct.start(this, getCallback())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every cached helper and GoogleLoginHelper receive each result whatever its request code,
        // so each one is handed codes issued by the others too.
        facebookLogin?.onActivityResult(requestCode, resultCode, data)
        twitterLogin?.onActivityResult(requestCode, resultCode, data)
        lineLogin?.onActivityResult(requestCode, resultCode, data)
        // Google
        GoogleLoginHelper.onActivityResult(this, requestCode, resultCode, data)
        when (requestCode) {
            // Tiktok
            1024 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // On success the access token and code verifier from the result intent
                        // become the accessToken and appToken arguments, with the Open_Id as uid.
                        val accessToken = data?.getStringExtra("Access_Token")
                        val codeVerifier = data?.getStringExtra("Code_Verifier")
                        Log.d(tag, "tiktok login success")
                        getCallback().onAuthSuccess(data?.getStringExtra("Open_Id")!!, "", accessToken!!, codeVerifier!!, "27")
                    }
                    RESULT_CANCELED -> getCallback().onCancel("27")
                    else -> {
                        val errMsg = data?.getStringExtra("error") ?: ""
                        getCallback().onAuthFailed("27", errMsg)
                    }
                }
            }

            // Vk
            1211 -> {
                when (resultCode) {
                    RESULT_OK -> {
                        // The uid is read as a long with -1 as the default and passed on as its
                        // decimal string, so 12345 becomes "12345".
                        val uid = data?.getLongExtra("uid", -1)
                        val accessToken = data?.getStringExtra("token")
                        Log.d(tag, "vk login success uid=$uid")
                        getCallback().onAuthSuccess(uid.toString(), "", accessToken!!, "", "14")
                    }
                    RESULT_CANCELED -> getCallback().onCancel("14")
                    else -> {
                        val errMsg: String = data?.getStringExtra("error") ?: ""
                        getCallback().onAuthFailed("14", errMsg)
                    }
                }
            }
        }
    }

    /**
     * Presenter errors are forwarded with the presenter's own code and message.
     */
    override fun onError(code: Int, error: String) {
        finishWithResult(code, error)
    }

    private fun getCallback(): ThirdLoginCallback {
        return bindCallback
    }

    /**
     * Result codes reaching the listener are 1 for bound, 0 for not bound, -1 for cancelled, -2
     * for a failed authorization, or the presenter's own code from onError.
     */
    override fun onBound() {
        finishWithResult(1, "bound")
    }

    override fun onNotBound() {
        finishWithResult(0, "not bound")
    }

    /**
     * The listener is optional: when none is registered, the activity still finishes without
     * reporting anything.
     */
    private fun finishWithResult(code: Int, msg: String) {
        val callback = ListenerHolder.getCheckThirdBindListener()
        callback?.onResult(code, msg)
        finish()
    }
}
