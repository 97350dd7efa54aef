/*
 * Lets a signed-in user change their password by entering the old and new ones, with eye icons
 * that switch each field between masked and plain text. onCreate inflates the layout, and
 * initViews wires the views. A submit tap checks both inputs locally, shows a loading indicator
 * and hands them to ChangePwdPresenter. The presenter answers through onChangeSuccess or
 * showError, and both clear the indicator first. On success a dialog appears, and confirming it
 * closes the screen and notifies SDKImpl.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.login.ChangePwdPresenter
import com.torrora.login.view.InputValidator
import com.torrora.login.view.TextFilters
import com.torrora.login.TipDialog
import com.torrora.login.ToastUtils

class ChangePwdActivity : MvpBaseActivity<ChangePwdPresenter>(), ChangePwdPresenter.ChangePwdView {

    /**
     * These view references stay null until initViews runs, which is why every access uses a safe
     * call.
     */
    private var newPasswordInput: EditText? = null
    private var oldPasswordInput: EditText? = null
    private var submitButton: TextView? = null
    private var oldPasswordEyeIcon: ImageView? = null
    private var newPasswordEyeIcon: ImageView? = null

    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, ChangePwdActivity::class.java)
            activity.startActivity(intent)
        }
    }

    /**
     * Passing this activity as the ChangePwdView lets the presenter call back onChangeSuccess and
     * showError.
     */
    override fun createPresenter(): ChangePwdPresenter {
        return ChangePwdPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_changepassword)
        initViews()
    }

    fun initViews() {
        newPasswordInput = findViewById(R.id.et_new_pw)
        oldPasswordInput = findViewById(R.id.et_old_pw)
        submitButton = findViewById(R.id.bt_submit)
        newPasswordEyeIcon = findViewById(R.id.iv_password_eye_new)
        oldPasswordEyeIcon = findViewById(R.id.iv_password_eye_old)
        newPasswordEyeIcon?.setOnClickListener { toggleNewPasswordVisibility(it) }
        oldPasswordEyeIcon?.setOnClickListener { toggleOldPasswordVisibility(it) }
        submitButton?.isClickable = false
        submitButton?.setOnClickListener { submitPasswordChange(it) }
        newPasswordInput?.let {
            // Both fields apply TextFilters.noChineseFilter and cap the length at 20 characters,
            // so a 25-character paste is cut to 20 before validation sees it.
            it.filters = arrayOf<InputFilter>(TextFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        }
        oldPasswordInput?.let {
            it.filters = arrayOf<InputFilter>(TextFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        }
        val exitButton = findViewById<View>(R.id.ib_exit)
        exitButton?.setOnClickListener { onExitClick(it) }
    }

    private fun onExitClick(view: View) {
        finish()
    }

    private fun submitPasswordChange(view: View) {
        val newPassword = newPasswordInput?.text.toString()
        val oldPassword = oldPasswordInput?.text.toString()
        // Both passwords must pass InputValidator before the equality check, so an invalid pair
        // shows the invalid-password toast even when the two entries match.
        if (InputValidator.isValidPassword(oldPassword) && InputValidator.isValidPassword(newPassword)) {
            if (newPassword == oldPassword) {
                ToastUtils.show(this, R.string.hw_changePassword_can_not_equal)
            } else {
                // The loading indicator shown here is dismissed only in onChangeSuccess or
                // showError, so the presenter must call one of them.
                showLoading("")
                presenter!!.changePassword(oldPassword, newPassword)
            }
        } else {
            ToastUtils.show(this, R.string.gs_common_error_password_invalid)
        }
    }

    override fun onChangeSuccess() {
        dismissLoading()
        val changeResultDialog = TipDialog.newInstance()
        changeResultDialog.showMessage(
            supportFragmentManager,
            getString(R.string.gs_common_msg_success),
            object : TipDialog.OnConfirmListener {
                override fun onConfirm() {
                    // finish runs before SDKImpl hears of the change, so the activity passed on is
                    // already finishing.
                    finish()
                    SDKImpl.getInstance().onPasswordChanged(this@ChangePwdActivity)
                }
            })
    }

    override fun showError(msg: String) {
        dismissLoading()
        ToastUtils.showText(this, msg)
    }

    private fun toggleNewPasswordVisibility(view: View) {
        // HideReturnsTransformationMethod is a singleton, so a reference comparison tells whether
        // the field shows plain text. Any other method, including the default password mask,
        // counts as masked and is switched to plain text here.
        val isPasswordHidden = newPasswordInput?.transformationMethod != HideReturnsTransformationMethod.getInstance()
        if (isPasswordHidden) {
            newPasswordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // Replacing the transformation method can move the cursor, so it is put back at the
            // end of the text, or at 0 when there is no text.
            newPasswordInput?.setSelection(newPasswordInput?.text?.length ?: 0)
            newPasswordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
        } else {
            newPasswordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            newPasswordInput?.setSelection(newPasswordInput?.text?.length ?: 0)
            newPasswordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        }
    }

    private fun toggleOldPasswordVisibility(view: View) {
        // This is the same toggle as for the new password, applied to the old-password field and
        // its own eye icon.
        val isPasswordHidden = oldPasswordInput?.transformationMethod != HideReturnsTransformationMethod.getInstance()
        if (isPasswordHidden) {
            oldPasswordInput?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            oldPasswordInput?.setSelection(oldPasswordInput?.text?.length ?: 0)
            oldPasswordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
        } else {
            oldPasswordInput?.transformationMethod = PasswordTransformationMethod.getInstance()
            oldPasswordInput?.setSelection(oldPasswordInput?.text?.length ?: 0)
            oldPasswordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
        }
    }
}
