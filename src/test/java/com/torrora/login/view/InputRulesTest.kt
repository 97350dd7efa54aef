/*
 * Checks which example emails and passwords the validator accepts and refuses, and that the
 * no-Chinese input filter removes only Han characters from the span it is given.
 */
package com.torrora.login.view

import android.text.SpannedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputRulesTest {

    @Test
    fun inputValidatorRules() {
        listOf("player@example.com", "a.b+c@mail.example.co.uk").forEach { assertTrue(it, InputValidator.isValidEmail(it)) }
        listOf(null, "", "player", "player@", "@example.com", "player@example", "pl ayer@example.com", "a@b@example.com")
            .forEach { assertFalse("$it", InputValidator.isValidEmail(it)) }
        listOf("abc123", "P@ss!w0rd~", "a".repeat(20)).forEach { assertTrue(it, InputValidator.isValidPassword(it)) }
        // Accepted passwords are six to twenty characters long: five or twenty-one fail, and a
        // space, Han or accented letter is refused even within that length.
        listOf(null, "", "abc12", "a".repeat(21), "abc 123", "密码abc123", "abcdéf1").forEach { assertFalse("$it", InputValidator.isValidPassword(it)) }
    }

    @Test
    fun noChineseFilterDropsOnlyHan() {
        val filter = TextFilters.noChineseFilter()
        assertEquals("ab1!", filter.filter("ab中文1!", 0, 6, SpannedString(""), 0, 0).toString())
        // Only the source range from 1 to 3 is filtered, so the leading x is left out along with
        // the Han character.
        assertEquals("c", filter.filter("xc字", 1, 3, SpannedString(""), 0, 0).toString())
        // Null is the InputFilter answer for keeping the input unchanged.
        assertNull(filter.filter("abc", 0, 3, SpannedString(""), 0, 0))
    }
}
