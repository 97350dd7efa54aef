/*
 * Shows short toasts for any given context, from a string resource or from plain text such as a
 * server message.
 */
package com.torrora.login

import android.content.Context
import android.widget.Toast

object ToastUtils {

    fun show(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    fun showText(context: Context, text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
