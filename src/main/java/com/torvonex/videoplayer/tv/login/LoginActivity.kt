/*
 * A host screen for LoginFragment, whose layout is expected to hold that fragment. When the
 * fragment reports success, this screen returns RESULT_OK and closes.
 */
package com.torvonex.videoplayer.tv.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import com.torvonex.videoplayer.television.R

class LoginActivity : BaseActivity(), LoginFragment.LoginListener {

    override fun onLoginSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    companion object {
        /**
         * The "tag" extra is read back by LoginFragment.onViewCreated as the login source. The
         * activity is started without asking for a result.
         */
        fun startLogin(fragment: Fragment, tag: String?) {
            fragment.startActivity(Intent(fragment.requireActivity(), LoginActivity::class.java).apply {
                putExtra("tag", tag)
            })
        }
    }
}
