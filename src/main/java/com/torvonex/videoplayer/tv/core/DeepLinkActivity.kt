package com.torvonex.videoplayer.tv.core

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.deeplink.AppDeepLinkDelegate
import app.deeplink.AppDeepLinkRegistry

/**
 * Entry point for deep links. It shows no UI and finishes in the same onCreate.
 */
class DeepLinkActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hand the launch over to the deep link delegate, then close
        AppDeepLinkDelegate(AppDeepLinkRegistry()).dispatchFrom(this)
        finish()
    }
}
