package com.torrora.android.sdk.base

import androidx.fragment.app.FragmentActivity

/**
 * The base of the SDK's screens: a FragmentActivity, so that screens host fragments and dialogs
 * through supportFragmentManager.
 */
open class BaseActivity : FragmentActivity()
