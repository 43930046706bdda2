package com.torvonex.videoplayer.tv.legal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.torvonex.videoplayer.television.R

/** Shown when the server answers 400: the account may not be used here. */
class IllegalActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.illegal_use_message)
            gravity = Gravity.CENTER
        })
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, IllegalActivity::class.java)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
