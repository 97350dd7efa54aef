/*
 * Drives ChangePwdActivity under Robolectric with a saved signed-in account. Each test fills both
 * password fields, submits and waits on the main looper for any server answer, then checks the
 * password the server holds and the state of AccountStore.
 */
package com.torrora.android.sdk.user.activity

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkTest
import com.torrora.login.view.AccountStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChangePwdActivityTest : SdkTest() {

    private val email = "player@example.com"
    private lateinit var activity: ChangePwdActivity

    @Before
    fun openScreen() {
        // Saved before the screen opens so that changePassword finds a signed-in email to send.
        AccountStore.saveLogin(email)
        activity = Robolectric.buildActivity(ChangePwdActivity::class.java).setup().get()
    }

    private fun submit(old: String, new: String) {
        activity.findViewById<EditText>(R.id.et_old_pw).setText(old)
        activity.findViewById<EditText>(R.id.et_new_pw).setText(new)
        activity.findViewById<View>(R.id.bt_submit).performClick()
    }

    @Test
    fun changesPasswordAndEndsSession() {
        // The eye icon switches the new-password field to HideReturnsTransformationMethod, which
        // shows the typed text.
        activity.findViewById<View>(R.id.iv_password_eye_new).performClick()
        assertEquals(HideReturnsTransformationMethod.getInstance(), activity.findViewById<EditText>(R.id.et_new_pw).transformationMethod)
        submit("secret123", "newpass1")
        // The request runs on a background thread. The wait ends when the latest dialog is no
        // longer a ProgressDialog, and the next step treats that dialog as an AlertDialog.
        awaitMain { ShadowDialog.getLatestDialog() !is ProgressDialog }
        assertEquals("newpass1", server.accounts[email]!!.password)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { activity.isFinishing }
        // Confirming ends only the session. The signed-in account is cleared, but the history
        // still holds the email.
        assertNull(AccountStore.getLastLoginInfo().account)
        assertEquals(listOf(email), AccountStore.getLastLoginInfo().historyAccount)
    }

    @Test
    fun refusedChangesLeaveThePassword() {
        // The first two submissions are rejected before any request, so their toasts are checked
        // at once. Only the wrong old password reaches the server.
        submit("secret123", "secret123")
        assertEquals(activity.getString(R.string.hw_changePassword_can_not_equal), ShadowToast.getTextOfLatestToast())
        submit("secret123", "short")
        assertEquals(activity.getString(R.string.gs_common_error_password_invalid), ShadowToast.getTextOfLatestToast())
        submit("wrong-old", "newpass1")
        awaitMain { ShadowToast.getTextOfLatestToast() == "The old password is wrong" }
        assertEquals("secret123", server.accounts[email]!!.password)
        assertFalse(activity.isFinishing)
    }
}
