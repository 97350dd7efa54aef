/*
 * Starts CheckThirdBindHelpActivity with an openType extra and a ListenerHolder listener that
 * records codes. Each test drives the provider's sign-in page by hand, then checks that exactly
 * one code arrived and that the activity is finishing.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.torrora.android.sdk.SdkTest
import com.torrora.login.AccountApi
import com.torrora.login.ListenerHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.ThirdSignInPage

@RunWith(RobolectricTestRunner::class)
class CheckThirdBindHelpActivityTest : SdkTest() {

    /**
     * Cleared on every start, so that one test can run several flows in a row.
     */
    private val results = mutableListOf<Int>()

    private fun start(openType: String): CheckThirdBindHelpActivity {
        results.clear()
        ListenerHolder.setCheckThirdBindListener { code, _ -> results.add(code) }
        val intent = Intent().putExtra("openType", openType)
        return Robolectric.buildActivity(CheckThirdBindHelpActivity::class.java, intent).setup().get()
    }

    /** Opens the provider's sign-in page, types the account id and presses a button. */
    private fun signIn(intent: Intent, accountId: String, button: Int = android.R.id.button1): ThirdSignInPage {
        // Robolectric does not launch started activities itself, so the page is built from the
        // intent the activity started.
        val page = Robolectric.buildActivity(ThirdSignInPage::class.java, intent).setup().get()
        page.findViewById<EditText>(android.R.id.input).setText(accountId)
        page.findViewById<View>(button).performClick()
        return page
    }

    private fun assertReported(activity: Activity, code: Int) {
        awaitMain { results.isNotEmpty() }
        assertEquals(listOf(code), results)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun kakaoSignInReportsEachOutcome() {
        // Each case gives an account id, the page button to press and the expected code, with
        // openType 31 (Kakao). kakao-1001 gives 1 (bound), kakao-2002 gives 0, button2 gives -1
        // (cancelled) and button3 gives -2 (sign-in failed).
        val cases = listOf(Triple("kakao-1001", android.R.id.button1, 1), Triple("kakao-2002", android.R.id.button1, 0),
            Triple("", android.R.id.button2, -1), Triple("", android.R.id.button3, -2))
        for ((accountId, button, code) in cases) {
            val activity = start("31")
            signIn(shadowOf(activity).nextStartedActivity, accountId, button)
            assertReported(activity, code)
        }
        // With the server stopped, the bound account reports AccountApi.NETWORK_ERROR instead.
        server.stop()
        val activity = start("31")
        signIn(shadowOf(activity).nextStartedActivity, "kakao-1001")
        assertReported(activity, AccountApi.NETWORK_ERROR)
    }

    @Test
    fun vkSignInAnswersThroughOnActivityResult() {
        val activity = start("14")
        // VK's sign-in page is started for a result under request code 1211, so the test hands the
        // page's result back through receiveResult.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1211, started.requestCode)
        val page = signIn(started.intent, "5550001")
        shadowOf(activity).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertReported(activity, 1)
    }
}
