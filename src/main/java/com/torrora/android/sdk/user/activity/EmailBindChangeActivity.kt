/*
 * Walks the user through changing the bound email in two steps hosted in one container.
 * VerifyOldEmailFragment comes first, then BindNewEmailFragment receives the verified email and
 * code as arguments. onCreate shows the first step (a recreated screen keeps its restored one),
 * and navigate switches between the two.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.torrora.login.BindNewEmailFragment
import com.torrora.login.VerifyOldEmailFragment

class EmailBindChangeActivity : BaseActivity() {

    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, EmailBindChangeActivity::class.java)
            activity.startActivityForResult(intent, 508)
        }
    }

    private var currentFragment: Fragment? = null
    /**
     * Each step's fragment is created lazily once and then reused, so returning to a step shows
     * the same instance.
     */
    private val firstFragmentInstance by lazy {
        VerifyOldEmailFragment()
    }

    private val secondFragmentInstance by lazy {
        BindNewEmailFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        if (savedInstanceState == null) showFragment(firstFragmentInstance, false)
    }

    private fun showFragment(newFragment: Fragment, addToBackStack: Boolean = true) {
        Log.d("QGEmailChangeBindAct", newFragment.javaClass.simpleName)
        currentFragment = newFragment
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.qg_main_content, newFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Every switch after the step shown at start adds one back-stack entry, so Back returns to
        // the previous step, and Back on the step shown at start closes the screen; showing step 1,
        // then 2, then 1 again leaves two entries.
        if (addToBackStack) fragmentTransaction.addToBackStack(null)
        try {
            // Allowing state loss keeps a switch made after state is saved from throwing. Any
            // other commit failure is only logged, and the screen stays on the current step.
            fragmentTransaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            Log.e("QGEmailChangeBindAct", "commit fragment ex ${e.message}")
        }
    }

    private fun getSecondFragment(): BindNewEmailFragment {
        return secondFragmentInstance
    }

    private fun getFirstFragment(): VerifyOldEmailFragment {
        return firstFragmentInstance
    }

    /**
     * Index 2 overwrites the second fragment's arguments with the given email and code, either of
     * which may be null. Any index other than 1 or 2 does nothing.
     */
    fun navigate(index: Int, email: String?, code: String?) {
        when (index) {
            1 -> showFragment(getFirstFragment())
            2 -> {
                val fragment = getSecondFragment()
                val bundle = Bundle()
                bundle.putString("email", email)
                bundle.putString("code", code)
                fragment.arguments = bundle
                showFragment(fragment)
            }
        }
    }
}
