package com.torrora.login.view

import android.text.InputFilter

/**
 * Input filters for the account fields.
 */
object TextFilters {

    /**
     * Drops Chinese (Han) characters from what is typed or pasted and keeps the rest.
     */
    fun noChineseFilter(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filterNot { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
        if (kept.length == end - start) null else kept
    }
}
