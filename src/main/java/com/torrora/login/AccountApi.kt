package com.torrora.login

import android.os.Handler
import android.os.Looper

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

import org.json.JSONObject

import com.torrora.android.sdk.R
import com.torrora.android.sdk.SDKImpl

/**
 * The SDK's client for the account server, whose address is the sdk_server_url setting. Each call
 * posts form fields on a background thread and hands the answer to onResult on the main thread:
 * code 0 and the answer's JSON on success, else the server's code and message, or NETWORK_ERROR
 * when the server can't be reached.
 */
object AccountApi {

    const val NETWORK_ERROR = -100

    fun post(path: String, params: Map<String, String>, onResult: (code: Int, msg: String, answer: JSONObject?) -> Unit) {
        val url = SDKImpl.getInstance().context.getString(R.string.sdk_server_url) + path
        thread {
            var answer: JSONObject? = null
            val (code, msg) = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 10000
                connection.requestMethod = "POST"
                connection.doOutput = true
                val form = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
                connection.outputStream.use { it.write(form.toByteArray()) }
                answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                answer.getInt("code") to answer.optString("msg")
            } catch (e: Exception) {
                NETWORK_ERROR to "Network error: ${e.message}"
            }
            Handler(Looper.getMainLooper()).post { onResult(code, msg, answer) }
        }
    }
}
