package com.torrora.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment

import com.torrora.android.sdk.R
import com.torrora.login.view.InputValidator

/**
 * A step of the bound-email change: an email, a button that has the account server mail a code
 * to it, the code, and a submit button. Empty or malformed input shows its message; a valid pair
 * goes to submit.
 */
abstract class EmailCodeFragment(private val layoutId: Int) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val emailInput = view.findViewById<EditText>(R.id.et_email)
        val codeInput = view.findViewById<EditText>(R.id.et_code)
        view.findViewById<View>(R.id.bt_send_code).setOnClickListener {
            val email = checkedEmail(emailInput) ?: return@setOnClickListener
            AccountApi.post("email/code", mapOf("email" to email)) { code, msg, _ ->
                val context = context ?: return@post
                ToastUtils.showText(context, if (code == 0) context.getString(R.string.qg_email_code_sent, email) else msg)
            }
        }
        view.findViewById<View>(R.id.bt_submit).setOnClickListener {
            val email = checkedEmail(emailInput) ?: return@setOnClickListener
            val code = codeInput.text.toString().trim()
            if (code.isEmpty()) ToastUtils.show(requireContext(), R.string.gs_common_error_code_empty) else submit(email, code)
        }
    }

    private fun checkedEmail(emailInput: EditText): String? {
        val email = emailInput.text.toString().trim()
        if (InputValidator.isValidEmail(email)) return email
        ToastUtils.show(requireContext(), if (email.isEmpty()) R.string.gs_common_error_email_empty else R.string.gs_common_error_email_invalid)
        return null
    }

    /** Shows an answer, unless the step has been left meanwhile. */
    protected fun showText(text: String) {
        context?.let { ToastUtils.showText(it, text) }
    }

    protected abstract fun submit(email: String, code: String)
}
