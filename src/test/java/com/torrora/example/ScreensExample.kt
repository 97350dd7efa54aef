/*
 * The example: does the game's part under Robolectric (starts the SDK with a signed-in account,
 * opens each job's screen) and saves what each screen shows as a PNG in target/screens/.
 * Not part of the default test run: mvn test -Dtest=ScreensExample
 */
package com.torrora.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.user.activity.ChangePwdActivity
import com.torrora.android.sdk.user.activity.CheckThirdBindHelpActivity
import com.torrora.android.sdk.user.activity.EmailBindChangeActivity
import com.torrora.login.view.AccountStore
import com.torrora.login.view.LoginFormView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.ThirdSignInPage

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensExample {

    /**
     * Idles the main looper so that pending work finishes. It then draws the window's decor view
     * into an ARGB_8888 bitmap of its laid-out size and writes it as a lossless PNG, creating
     * target/screens first.
     */
    private fun save(activity: Activity, name: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }

    @Test
    fun openEachScreen() {
        // A bare Activity plays the game. init keeps only its application context.
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        SDKImpl.getInstance().init(game)
        listOf("second@example.com", "player@example.com").forEach { AccountStore.saveLogin(it) }

        // start only asks the game activity to launch the screen, so the screen is built from the
        // intent Robolectric recorded.
        ChangePwdActivity.start(game)
        save(Robolectric.buildActivity(ChangePwdActivity::class.java, shadowOf(game).nextStartedActivity).setup().get(), "change-password")

        // openType 6 is Facebook's. The bind screen starts the sign-in page for a result, and that
        // page is what gets saved.
        CheckThirdBindHelpActivity.start(game, "6")
        val bind = Robolectric.buildActivity(CheckThirdBindHelpActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val signIn = shadowOf(bind).nextStartedActivityForResult.intent
        save(Robolectric.buildActivity(ThirdSignInPage::class.java, signIn).setup().get(), "bind-check-sign-in")

        EmailBindChangeActivity.start(game)
        save(Robolectric.buildActivity(EmailBindChangeActivity::class.java, shadowOf(game).nextStartedActivity).setup().get(), "change-email")

        // The login form has no activity of its own, so its layout is inflated into a plain
        // activity and wrapped in LoginFormView.
        val login = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = login.layoutInflater.inflate(R.layout.qg_view_login_form, null)
        login.setContentView(root)
        LoginFormView(login, root).getPassword()
        save(login, "login-form")
    }
}
