package com.torrora.android.sdk.mvp

import android.app.ProgressDialog
import android.os.Bundle

import com.torrora.android.sdk.base.BaseActivity

/**
 * A screen with a presenter: createPresenter runs in onCreate, before the subclass builds its
 * views. showLoading and dismissLoading drive one plain progress dialog.
 */
abstract class MvpBaseActivity<P> : BaseActivity() {

    var presenter: P? = null
        private set

    private var loadingDialog: ProgressDialog? = null

    abstract fun createPresenter(): P

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
    }

    fun showLoading(message: String = "") {
        dismissLoading()
        loadingDialog = ProgressDialog.show(this, null, message, true, false)
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    override fun onDestroy() {
        dismissLoading()
        super.onDestroy()
    }
}
