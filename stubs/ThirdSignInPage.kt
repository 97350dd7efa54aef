/*
 * STAND-IN for the third-party sign-in services (Facebook, Twitter, Kakao, TapTap, Naver, Line,
 * VK, Google, Play Games, TikTok, Apple, Epic), which are not rebuilt here. One plain page serves
 * them all: the person signing in types the provider's account id and signs in, cancels, or makes
 * the sign-in fail with a message. It answers as the provider's SDK would: as an activity result,
 * and to the listener given to start. VK's result carries the uid as a number and a token,
 * TikTok's its Access_Token, Code_Verifier and Open_Id; the others' carry uid, name and token.
 */
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.util.UUID

class ThirdSignInPage : Activity() {

    companion object {
        private val providers = mapOf("6" to "Facebook", "10" to "Twitter", "31" to "Kakao", "21" to "TapTap",
            "9" to "Naver", "11" to "Line", "14" to "VK", "8" to "Google", "17" to "Play Games", "27" to "TikTok",
            "16" to "Apple", "33" to "Epic")

        private var listener: ((resultCode: Int, data: Intent) -> Unit)? = null

        private fun intent(activity: Activity, openType: String) =
            Intent(activity, ThirdSignInPage::class.java).putExtra("openType", openType)

        fun start(activity: Activity, openType: String, listener: (resultCode: Int, data: Intent) -> Unit) {
            this.listener = listener
            activity.startActivity(intent(activity, openType))
        }

        fun startForResult(activity: Activity, openType: String, requestCode: Int) {
            listener = null
            activity.startActivityForResult(intent(activity, openType), requestCode)
        }
    }

    private val openType get() = intent.getStringExtra("openType") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        page.addView(TextView(this).apply { text = "Sign in with ${providers[openType] ?: openType} (stand-in)"; textSize = 20f })
        val accountId = EditText(this).apply { id = android.R.id.input; hint = "${providers[openType]} account id" }
        val failure = EditText(this).apply { id = android.R.id.message; hint = "Failure message" }
        page.addView(accountId)
        page.addView(failure)
        page.addView(button(android.R.id.button1, "Sign in") { signIn(accountId.text.toString().trim()) })
        page.addView(button(android.R.id.button2, "Cancel") { answer(RESULT_CANCELED, Intent()) })
        page.addView(button(android.R.id.button3, "Fail") {
            answer(RESULT_FIRST_USER, Intent().putExtra("error", failure.text.toString().ifEmpty { "Sign-in failed" }))
        })
        setContentView(page)
    }

    private fun button(id: Int, label: String, onClick: () -> Unit) =
        Button(this).apply { this.id = id; text = label; setOnClickListener { onClick() } }

    private fun signIn(uid: String) {
        val token = UUID.randomUUID().toString()
        when {
            uid.isEmpty() -> (findViewById<EditText>(android.R.id.input)).error = "Enter an account id"
            openType == "14" -> uid.toLongOrNull()?.let { answer(RESULT_OK, Intent().putExtra("uid", it).putExtra("token", token)) }
                ?: answer(RESULT_FIRST_USER, Intent().putExtra("error", "A VK id is a number"))
            openType == "27" -> answer(RESULT_OK, Intent().putExtra("Open_Id", uid).putExtra("Access_Token", token)
                .putExtra("Code_Verifier", UUID.randomUUID().toString()))
            else -> answer(RESULT_OK, Intent().putExtra("uid", uid).putExtra("name", uid).putExtra("token", token))
        }
    }

    @Deprecated("Back cancels the sign-in")
    override fun onBackPressed() = answer(RESULT_CANCELED, Intent())

    private fun answer(resultCode: Int, data: Intent) {
        setResult(resultCode, data)
        val listener = listener
        Companion.listener = null
        finish()
        listener?.invoke(resultCode, data)
    }
}
