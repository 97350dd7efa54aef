package com.torrora.android.sdk

import android.os.Looper
import java.io.File
import java.net.URI
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AccountServer

/**
 * Starts the SDK as a game does, and the account server stand-in in-process on the port of the
 * SDK's sdk_server_url setting, seeded from stubs/accounts.txt.
 */
abstract class SdkTest {

    lateinit var server: AccountServer

    @Before
    fun startSdkAndServer() {
        val app = RuntimeEnvironment.getApplication()
        SDKImpl.getInstance().init(app)
        server = AccountServer(URI(app.getString(R.string.sdk_server_url)).port, File("stubs/accounts.txt")).start()
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper until the server's answer has done what the condition waits for. */
    fun awaitMain(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
