/*
 * Drives the login form on a real inflated layout under Robolectric. It covers prefilling from
 * saved login history, the dropdown of past emails with its delete and select rows, and field
 * validation with tips and an alert icon.
 */
package com.torrora.login.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginFormViewTest {

    private lateinit var activity: Activity

    @Before
    fun startSdk() {
        SDKImpl.getInstance().init(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Sets the parentless inflated layout as content and wraps it in a LoginFormView; the root is
     * returned so tests can find views by id.
     */
    private fun form(): Pair<LoginFormView, View> {
        val root = activity.layoutInflater.inflate(R.layout.qg_view_login_form, null)
        activity.setContentView(root)
        return LoginFormView(activity, root) to root
    }

    @Test
    fun historyFillsEmailAndDeletedAccountIsGone() {
        // Saved in order c, b, a, so the last saved, a, is prefilled and the list shows three
        // rows.
        listOf("c@example.com", "b@example.com", "a@example.com").forEach { AccountStore.saveLogin(it) }
        val (_, root) = form()
        assertEquals("a@example.com", root.findViewById<EditText>(R.id.et_email).text.toString())
        root.findViewById<View>(R.id.fl_email_more).performClick()
        val rows = (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ScrollView).getChildAt(0) as ViewGroup
        assertEquals(3, rows.childCount)
        // Deleting row 1 leaves a then c, so row 1 now holds c, and clicking its text fills the
        // email field.
        rows.getChildAt(1).findViewById<View>(R.id.qg_img_login_info_delete).performClick()
        assertEquals(listOf("a@example.com", "c@example.com"), AccountStore.getLastLoginInfo().historyAccount)
        rows.getChildAt(1).findViewById<View>(R.id.qg_txt_login_item).performClick()
        assertEquals("c@example.com", root.findViewById<EditText>(R.id.et_email).text.toString())

        // With a removed, a new form prefills c and hides the dropdown button.
        AccountStore.removeAccount("a@example.com")
        val (_, next) = form()
        assertEquals("c@example.com", next.findViewById<EditText>(R.id.et_email).text.toString())
        assertEquals(View.GONE, next.findViewById<View>(R.id.fl_email_more).visibility)
    }

    @Test
    fun malformedInputIsRefusedWithItsTip() {
        val (form, root) = form()
        // A malformed email, and then an empty password, each make the getter return an empty
        // string and show their own tip.
        root.findViewById<EditText>(R.id.et_email).setText("player@")
        assertEquals("", form.getEmail())
        assertEquals(activity.getString(R.string.gs_common_error_email_invalid), root.findViewById<TextView>(R.id.tv_tips_email).text)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_email_alert).visibility)
        assertEquals("", form.getPassword())
        assertEquals(activity.getString(R.string.gs_common_error_password_empty), root.findViewById<TextView>(R.id.tv_tips_password).text)
        root.findViewById<EditText>(R.id.et_email).setText("player@example.com")
        root.findViewById<EditText>(R.id.et_password).setText("secret123")
        assertEquals("player@example.com", form.getEmail())
        assertEquals("secret123", form.getPassword())
        assertEquals(View.GONE, root.findViewById<View>(R.id.iv_email_alert).visibility)
    }
}
