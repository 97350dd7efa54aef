/*
 * STAND-IN for the game's account server, a small working replacement on this machine. Accounts
 * live in memory, seeded from stubs/accounts.txt (email, password, bound third-party accounts as
 * openType:uid). It answers POSTed form fields with JSON {"code": 0 or an error, "msg": ...}:
 *   password/change  email, oldPassword, newPassword
 *   bind/check       openType, uid                     -> "bound": true or false
 *   email/code       email   (the "mail" with the code is printed on the console)
 *   email/verify     email, code
 *   email/bind       oldEmail, oldCode, newEmail, newCode
 * Run: mvn compile exec:java (port 18080, the SDK's sdk_server_url), or start it in-process.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.random.Random

class AccountServer(port: Int, seed: File) {

    class Account(var email: String, var password: String, val bound: Set<String>)

    private class Failure(val code: Int, message: String) : Exception(message)

    val accounts = mutableMapOf<String, Account>()
    /** The codes last mailed, by email. */
    val mailedCodes = mutableMapOf<String, String>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        seed.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            val fields = line.split(Regex("\\s+"))
            accounts[fields[0]] = Account(fields[0], fields[1], fields.drop(2).toSet())
        }
        server.createContext("/") { exchange -> answer(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val form = exchange.requestBody.bufferedReader().readText().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val json = try {
            val extra = synchronized(this) { handle(exchange.requestURI.path.trim('/'), form) }
            "{\"code\":0,\"msg\":\"ok\"$extra}"
        } catch (e: Failure) {
            "{\"code\":${e.code},\"msg\":\"${e.message}\"}"
        }
        val body = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /** Does what the path asks and returns the answer's extra JSON fields. */
    private fun handle(path: String, form: Map<String, String>): String {
        fun field(name: String) = form[name]?.takeIf { it.isNotEmpty() } ?: throw Failure(400, "Missing $name")
        fun account(email: String) = accounts[email] ?: throw Failure(1002, "No account has this email")
        fun checkCode(email: String, code: String) {
            if (mailedCodes[email] != code) throw Failure(1004, "The code is wrong or has expired")
        }
        when (path) {
            "password/change" -> {
                val account = account(field("email"))
                if (account.password != field("oldPassword")) throw Failure(1001, "The old password is wrong")
                account.password = field("newPassword")
            }
            "bind/check" -> {
                val bound = "${field("openType")}:${field("uid")}"
                return ",\"bound\":${accounts.values.any { bound in it.bound }}"
            }
            "email/code" -> {
                val email = field("email")
                val code = Random.nextInt(100000, 1000000).toString()
                mailedCodes[email] = code
                println("MAIL to $email: your verification code is $code")
            }
            "email/verify" -> checkCode(field("email"), field("code"))
            "email/bind" -> {
                val account = account(field("oldEmail"))
                val newEmail = field("newEmail")
                checkCode(account.email, field("oldCode"))
                checkCode(newEmail, field("newCode"))
                if (newEmail in accounts) throw Failure(1003, "This email is already taken")
                accounts.remove(account.email)
                mailedCodes.remove(account.email)
                mailedCodes.remove(newEmail)
                account.email = newEmail
                accounts[newEmail] = account
            }
            else -> throw Failure(404, "Unknown request $path")
        }
        return ""
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 18080
    AccountServer(port, File(args.getOrNull(1) ?: "stubs/accounts.txt")).start()
    println("Account server stand-in listening on http://localhost:$port/")
}
