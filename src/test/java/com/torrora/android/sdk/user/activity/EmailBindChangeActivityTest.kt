/*
 * Walks EmailBindChangeActivity through both steps of the bound-email change, reading each mailed
 * code from the server's mailedCodes. It also checks that back navigation and recreation keep the
 * current step and its arguments.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SdkTest
import com.torrora.login.BindNewEmailFragment
import com.torrora.login.VerifyOldEmailFragment
import com.torrora.login.view.AccountStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmailBindChangeActivityTest : SdkTest() {

    @Test
    fun bindsNewEmailAfterProvingOldOne() {
        val old = "player@example.com"
        val new = "player.new@example.com"
        AccountStore.saveLogin(old)
        val activity = Robolectric.buildActivity(EmailBindChangeActivity::class.java).setup().get()
        // The current step is whichever fragment fills qg_main_content.
        fun step() = activity.supportFragmentManager.findFragmentById(R.id.qg_main_content)
        fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
        fun click(id: Int) = activity.findViewById<View>(id).performClick()
        // Types the address, asks for a code, waits for the sent toast, then returns the code the
        // server recorded for that email.
        fun mailCode(email: String): String {
            type(R.id.et_email, email)
            click(R.id.bt_send_code)
            awaitMain { ShadowToast.getTextOfLatestToast() == "A code was sent to $email" }
            return server.mailedCodes[email]!!
        }

        val oldCode = mailCode(old)
        // A wrong code gets the server's message, and step 1 stays on screen.
        type(R.id.et_code, "0")
        click(R.id.bt_submit)
        awaitMain { ShadowToast.getTextOfLatestToast() == "The code is wrong or has expired" }
        assertTrue(step() is VerifyOldEmailFragment)
        type(R.id.et_code, oldCode)
        click(R.id.bt_submit)
        awaitMain { step() is BindNewEmailFragment }
        // Back from step 2 returns to step 1, where the same old code is accepted again.
        activity.onBackPressed()
        awaitMain { step() is VerifyOldEmailFragment }
        type(R.id.et_code, oldCode)
        click(R.id.bt_submit)
        awaitMain { step() is BindNewEmailFragment }

        // After the switch, only step 2's views exist, so et_email and et_code now refer to its
        // fields.
        type(R.id.et_code, mailCode(new))
        click(R.id.bt_submit)
        awaitMain { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The server moves the account from the old email to the new one, and AccountStore signs
        // in the new email.
        assertTrue(new in server.accounts)
        assertFalse(old in server.accounts)
        assertEquals(new, AccountStore.getLastLoginInfo().account)
    }

    @Test
    fun backAndRecreateKeepTheSteps() {
        val controller = Robolectric.buildActivity(EmailBindChangeActivity::class.java).setup()
        // Jumps straight to step 2 with an email and code. The idle lets the fragment transaction
        // run before recreate.
        controller.get().navigate(2, "player@example.com", "123456")
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        val activity = controller.get()
        val step = activity.supportFragmentManager.findFragmentById(R.id.qg_main_content)
        assertTrue(step is BindNewEmailFragment)
        // The email survives recreation because it lives in the fragment's arguments.
        assertEquals("player@example.com", step!!.requireArguments().getString("email"))
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.qg_main_content) is VerifyOldEmailFragment)
        // With step 1 as the only step left, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
