/*
 * Builds a one-button AlertDialog inside a DialogFragment. showMessage stores the listener and
 * message, then shows the dialog under the tag TipDialog, and onCreateDialog reads the message
 * back from the arguments.
 */
package com.torrora.login

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A message with one confirm button. Confirming closes the dialog and calls the listener; the
 * dialog can't be cancelled otherwise.
 */
class TipDialog : DialogFragment() {

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Set by showMessage and held in the fragment object itself, not in its arguments.
     */
    private var listener: OnConfirmListener? = null

    companion object {
        fun newInstance(): TipDialog = TipDialog()
    }

    fun showMessage(fragmentManager: FragmentManager, message: String, listener: OnConfirmListener) {
        this.listener = listener
        // The message goes into the arguments so that onCreateDialog can read it with
        // requireArguments.
        arguments = Bundle().apply { putString("message", message) }
        // This blocks dismissal by back press and outside touch, which leaves the OK button as the
        // way out.
        isCancelable = false
        show(fragmentManager, "TipDialog")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(requireArguments().getString("message"))
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onConfirm() }
            .create()
    }
}
