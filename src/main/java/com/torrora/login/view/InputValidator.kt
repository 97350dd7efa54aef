package com.torrora.login.view

/**
 * The input rules that the login form and the account screens share.
 */
object InputValidator {

    private val emailPattern = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    /** Letters, digits and the printable ASCII symbols, 6 to 20 of them, no spaces. */
    private val passwordPattern = Regex("^[!-~]{6,20}$")

    fun isValidEmail(email: String?): Boolean = email != null && emailPattern.matches(email)

    fun isValidPassword(password: String?): Boolean = password != null && passwordPattern.matches(password)
}
