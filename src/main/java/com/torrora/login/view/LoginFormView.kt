/*
 * Connects a login form's email and password fields to their hint, alert, clear and eye icons, and
 * offers a dropdown of email accounts used before. The constructor looks up every view under
 * rootView, attaches input filters, text watchers and click handlers, and then fills the email
 * field from the AccountStore history. Editing a field puts its tip back to the neutral hint.
 * getEmail and getPassword run validation, which draws the error state and returns an empty string
 * when the input fails. The dropdown is a PopupWindow rebuilt from historyAccounts each time it
 * opens, and deleting a row removes that account from the list and from AccountStore.
 */
package com.torrora.login.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.torrora.android.sdk.R
import java.lang.ref.WeakReference

class LoginFormView(activity: Activity, rootView: View) {
    /**
     * Methods outside the constructor reach the activity through this weak reference. When it has
     * been cleared they return early or use fixed fallback colours.
     */
    private var activityRef = WeakReference(activity)
    private var emailLayout: LinearLayout? = null
    private var emailInput: EditText? = null
    private var emailClearIcon: ImageView? = null
    private var emailAlertIcon: ImageView? = null
    private var emailTips: TextView? = null
    private var passwordLayout: LinearLayout? = null
    private var passwordInput: EditText? = null
    private var passwordTips: TextView? = null
    private var passwordAlertIcon: ImageView? = null
    private var passwordClearIcon: ImageView? = null
    private var passwordEyeIcon: ImageView? = null
    private var emailMoreLayout: FrameLayout? = null
    private var emailMoreIcon: ImageView? = null
    /**
     * Null until the dropdown first opens, and replaced by a new PopupWindow on every opening.
     */
    private var dropdownPopup: PopupWindow? = null
    /**
     * Filled once in the constructor with the history entries that pass
     * InputValidator.isValidEmail. buildAccountList gets this same list, so deleting a row shrinks
     * it and changes the height of the next popup.
     */
    private val historyAccounts: MutableList<String> = ArrayList()

    interface LoginState

    init {
        emailLayout = rootView.findViewById(R.id.ll_email)
        emailInput = rootView.findViewById(R.id.et_email)
        emailClearIcon = rootView.findViewById(R.id.iv_email_clear)
        emailAlertIcon = rootView.findViewById(R.id.iv_email_alert)
        emailTips = rootView.findViewById(R.id.tv_tips_email)
        passwordLayout = rootView.findViewById(R.id.ll_password)
        passwordInput = rootView.findViewById(R.id.et_password)
        passwordTips = rootView.findViewById(R.id.tv_tips_password)
        passwordAlertIcon = rootView.findViewById(R.id.iv_password_alert)
        passwordClearIcon = rootView.findViewById(R.id.iv_password_clear)
        passwordEyeIcon = rootView.findViewById(R.id.iv_password_eye)
        emailMoreLayout = rootView.findViewById(R.id.fl_email_more)
        emailMoreIcon = rootView.findViewById(R.id.iv_email_more)

        // One listener serves both fields: when either field gains focus, an open account dropdown
        // is closed.
        val focusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && dropdownPopup?.isShowing == true) {
                dropdownPopup?.dismiss()
            }
        }
        emailInput?.onFocusChangeListener = focusListener
        passwordInput?.onFocusChangeListener = focusListener

        // The TextFilters filter runs first, then input is capped at 100 characters. Longer pasted
        // text is cut by LengthFilter.
        emailInput?.filters = arrayOf(TextFilters.noChineseFilter(), InputFilter.LengthFilter(100))
        emailInput?.setOnClickListener { dismissDropdown(it) }
        emailClearIcon?.setOnClickListener { clearEmail(it) }
        emailInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every change, including the setText calls from the constructor, from row
            // selection and from clearEmail. It undoes the alert icon and error tip colour that
            // validateEmail may have set.
            override fun afterTextChanged(s: Editable?) {
                emailAlertIcon?.visibility = View.GONE
                emailTips?.visibility = View.VISIBLE
                emailTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                emailTips?.text = activity.resources.getString(R.string.gs_common_msg_email_input_hint)
                // A null Editable gives a null string here, which is not equal to "", so it takes
                // the non-empty branch.
                if ("" != s?.toString()) {
                    emailClearIcon?.visibility = View.VISIBLE
                } else {
                    emailClearIcon?.visibility = View.GONE
                    emailTips?.visibility = View.GONE
                }
            }
        })

        // The password gets the same TextFilters filter, with a 20-character cap.
        passwordInput?.filters = arrayOf(TextFilters.noChineseFilter(), InputFilter.LengthFilter(20))
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Works like the email watcher. The eye icon also appears only while the field has
            // text, so visibility can be toggled only when there is something to show.
            override fun afterTextChanged(s: Editable?) {
                passwordAlertIcon?.visibility = View.GONE
                passwordTips?.visibility = View.VISIBLE
                passwordTips?.setTextColor(activity.resources.getColor(R.color.hw_inputBox_hint_textColor))
                passwordTips?.text = activity.resources.getString(R.string.gs_common_msg_password_input_hint)
                if ("" != s?.toString()) {
                    passwordClearIcon?.visibility = View.VISIBLE
                    passwordEyeIcon?.visibility = View.VISIBLE
                } else {
                    passwordClearIcon?.visibility = View.GONE
                    passwordEyeIcon?.visibility = View.GONE
                    passwordTips?.visibility = View.GONE
                }
                getLoginState()
            }
        })
        passwordClearIcon?.setOnClickListener { clearPassword(it) }
        passwordEyeIcon?.setOnClickListener { togglePasswordVisibility(it) }
        emailMoreLayout?.setOnClickListener { toggleAccountDropdown(it) }

        val lastAccount = AccountStore.getLastLoginInfo()
        if (lastAccount.historyAccount.isEmpty()) {
            emailMoreLayout?.visibility = View.GONE
        } else {
            lastAccount.historyAccount.forEach { account ->
                if (InputValidator.isValidEmail(account)) historyAccounts.add(account)
            }
            if (historyAccounts.size == 0) {
                emailMoreLayout?.visibility = View.GONE
            } else if (historyAccounts.size == 1) {
                emailInput?.setText(historyAccounts[0])
                emailMoreLayout?.visibility = View.GONE
            } else {
                emailMoreLayout?.visibility = View.VISIBLE
                emailMoreLayout?.isClickable = true
                emailMoreLayout?.isFocusable = true
                emailClearIcon?.visibility = View.GONE
                emailInput?.setText(historyAccounts[0])
            }
        }
    }

    private fun dismissDropdown(v: View) {
        if (dropdownPopup?.isShowing == true) dropdownPopup?.dismiss()
    }

    private fun clearEmail(v: View) {
        emailInput?.setText("")
    }

    private fun toggleAccountDropdown(v: View) {
        if (dropdownPopup?.isShowing == true) {
            dropdownPopup?.dismiss()
        } else {
            showAccountDropdown()
        }
    }

    private fun togglePasswordVisibility(v: View) {
        // Compares against the HideReturnsTransformationMethod singleton. Any other method,
        // including the initial one, counts as hidden, so the first tap reveals the password.
        if (passwordInput?.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
            showPassword()
        } else {
            hidePassword()
        }
    }

    private fun clearPassword(v: View) {
        passwordInput?.setText("")
    }

    /**
     * The keyboard is hidden first, and a new row list is built from the current historyAccounts
     * on every opening. Example: a field 120 px tall with 3 accounts gives a popup 360 px high.
     * With 8 accounts it is capped at 600 px and the other rows scroll.
     */
    private fun showAccountDropdown() {
        val activity = activityRef.get() ?: return
        val emailView = emailInput ?: return

        hideKeyboard(activity)
        val dropdownView = buildAccountList(activity, historyAccounts, emailView)

        // The popup shows at most five rows; more are reachable by scrolling
        dropdownPopup = PopupWindow(
            dropdownView,
            if (emailLayout != null) emailLayout!!.width else emailView.width,
            5.coerceAtMost(historyAccounts.size) * emailView.height
        )
        // The popup declares that it needs no input method, so showing it does not bring the soft
        // keyboard back.
        dropdownPopup?.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED)
        // Anchored below the email field and aligned with its left edge.
        dropdownPopup?.showAsDropDown(emailView)
    }

    /**
     * Inflates one row per account into a vertical LinearLayout and wraps it in a ScrollView. The
     * popup's fixed height then shows a window onto the rows, and the rest can be reached by
     * scrolling.
     */
    private fun buildAccountList(
        activity: Activity,
        accounts: MutableList<String>,
        emailField: EditText
    ): View {
        val container = LinearLayout(activity).apply {
            setBackgroundColor(Color.TRANSPARENT)

            // Every row is as wide as the email layout, or the field if that layout is missing,
            // and as tall as the field. This keeps the popup height math, rows times field height,
            // in line with the real rows.
            val param = LinearLayout.LayoutParams(
                if (emailLayout != null) {
                    emailLayout!!.width
                } else {
                    emailField.width
                },
                emailField.height
            )

            for (account in accounts) {
                val itemView =
                    activity.getLayoutInflater().inflate(R.layout.qg_view_login_item, null)
                val accountText = itemView.findViewById<TextView>(R.id.qg_txt_login_item)
                accountText.text = account
                accountText.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View) {
                        // Closes the popup, puts the email tip back to the neutral hint, and then
                        // copies the row's text into the field. That setText also fires the email
                        // watcher.
                        dropdownPopup?.dismiss()

                        if(emailAlertIcon != null && emailTips != null) {
                            emailAlertIcon?.setVisibility(View.GONE)
                            emailTips?.setTextColor(
                                activity.getResources()
                                    .getColor(R.color.hw_inputBox_hint_textColor)
                            )
                            emailTips?.setText(
                                activity.getResources()
                                    .getString(R.string.gs_common_msg_email_input_hint)
                            )
                        }

                        emailField.setText(accountText.getText().toString())
                    }
                })

                val deleteBtn = itemView
                    .findViewById<ImageView>(R.id.qg_img_login_info_delete)
                deleteBtn.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View) {
                        // If the deleted account is the one in the field, the field is emptied as
                        // well.
                        val deletedAccount = accountText.getText().toString()
                        val currentEmail = emailField.getText().toString()
                        if (currentEmail == deletedAccount) {
                            emailField.setText("")
                        }

                        itemView.setVisibility(View.GONE)
                        this@apply.removeView(itemView)

                        // Removes the account from persistent storage and from the shared list, so
                        // later popups leave it out.
                        AccountStore.removeAccount(deletedAccount)
                        accounts.remove(deletedAccount)

                        // When the last row goes, the arrow icon is hidden, the popup closes and
                        // the list is emptied. Otherwise the popup is resized. Going from 3 rows
                        // to 2 shrinks it from 3 to 2 field heights. Going from 7 to 6 keeps it at
                        // 5.
                        if (this@apply.getChildCount() == 0) {
                            emailMoreIcon?.setVisibility(View.GONE)
                            dropdownPopup?.dismiss()
                            accounts.clear()
                        } else {
                            this@apply.invalidate()
                            dropdownPopup?.update(
                                if (emailLayout != null) {
                                    emailLayout!!.width
                                } else {
                                    emailField.width
                                },
                                5.coerceAtMost(accounts.size) * emailField.height
                            )
                        }
                    }
                })

                addView(itemView, param)
            }

            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setOrientation(LinearLayout.VERTICAL)
            setLayoutParams(layoutParams)
            setPadding(1, 1, 1, 1)
            setBackgroundResource(R.drawable.qg_account_pop_bg)
            // Divider drawables appear only between rows, not above the first row or below the
            // last.
            setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
            setDividerDrawable(
                activity.getResources().getDrawable(R.drawable.qg_input_divider_s)
            )
            invalidate()
        }

        // The ScrollView is what the PopupWindow holds, so scrolling works when the content is
        // taller than the popup.
        val scrollView = ScrollView(activity)
        scrollView.addView(container)
        return scrollView
    }

    private fun hideKeyboard(activity: Activity) {
        // Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
        val imm = activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0)
    }

    /**
     * Calling this has side effects, because validation updates the tip, icon and background. An
     * empty result stands for both empty and malformed input.
     */
    fun getEmail(): String {
        return if (validateEmail()) emailInput?.text.toString() else ""
    }

    fun getPassword(): String {
        return if (validatePassword()) passwordInput?.text.toString() else ""
    }

    /**
     * On success, the alert is cleared, the neutral hint is restored and the normal background is
     * set. On failure, the alert icon and tip are shown, with different text for empty and
     * malformed input, and the error background is set. The background stays until the next
     * validation, because the text watcher does not reset it.
     */
    private fun validateEmail(): Boolean {
        val email = emailInput?.text.toString()

        val isValid = InputValidator.isValidEmail(email)
        val activity = activityRef.get()

        if (isValid) {
            emailAlertIcon?.visibility = View.GONE
            emailTips?.setTextColor(
                activity?.resources?.getColor(R.color.hw_inputBox_hint_textColor)
                    ?: Color.WHITE
            )
            // If the activity has been cleared, the tip text is set from a null string.
            emailTips?.text = activity?.resources?.getString(R.string.gs_common_msg_email_input_hint)
            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        } else {
            emailAlertIcon?.visibility = View.VISIBLE
            emailTips?.visibility = View.VISIBLE
            emailTips?.setTextColor(
                activity?.resources?.getColor(R.color.hw_alert_content_textColor)
                    ?: Color.YELLOW
            )

            if (TextUtils.isEmpty(email)) {
                emailTips?.setText(R.string.gs_common_error_email_empty)
            } else {
                emailTips?.setText(R.string.gs_common_error_email_invalid)
            }

            emailLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        }

        return isValid
    }

    /**
     * Follows the same steps as validateEmail, using InputValidator.isValidPassword and the
     * password's own tip, alert icon and layout.
     */
    private fun validatePassword(): Boolean {
        val password = passwordInput?.text.toString()

        val isValid = InputValidator.isValidPassword(password)
        val activity = activityRef.get()

        if (isValid) {
            passwordAlertIcon?.visibility = View.GONE
            passwordTips?.setTextColor(
                activity?.resources?.getColor(R.color.hw_inputBox_hint_textColor)
                    ?: Color.WHITE
            )
            // Set by resource id, so the hint text does not depend on the weak activity reference.
            passwordTips?.setText(R.string.gs_common_msg_password_input_hint)
            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_normal)
        } else {
            passwordAlertIcon?.visibility = View.VISIBLE
            passwordTips?.visibility = View.VISIBLE
            passwordTips?.setTextColor(
                activity?.resources?.getColor(R.color.hw_alert_content_textColor)
                    ?: Color.YELLOW
            )

            if (TextUtils.isEmpty(password)) {
                passwordTips?.setText(R.string.gs_common_error_password_empty)
            } else {
                passwordTips?.setText(R.string.gs_common_error_password_invalid)
            }

            passwordLayout?.setBackgroundResource(R.drawable.hw_inputbox_bg_error)
        }
        return isValid
    }

    /**
     * After the transformation is swapped, the caret is put back at the end of the text, and the
     * eye icon changes to the open image.
     */
    fun showPassword() {
        passwordInput?.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEyeIcon?.setImageResource(R.drawable.hw_eye_open)
    }

    /**
     * The reverse of showPassword: dots are restored, the caret goes to the end, and the
     * closed-eye image is set.
     */
    fun hidePassword() {
        passwordInput?.setTransformationMethod(PasswordTransformationMethod.getInstance())
        passwordInput?.setSelection(passwordInput?.text?.length ?: 0)
        passwordEyeIcon?.setImageResource(R.drawable.hw_eye_close)
    }

    /**
     * Does nothing when no popup has been created yet.
     */
    fun hideDropdown() {
        dropdownPopup?.dismiss()
    }

    fun getLoginState(): LoginState? {
        return null
    }
}
