package com.torvonex.videoplayer.tv.homev2.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.torvonex.videoplayer.television.R

/**
 * Shows a single retry view and focuses it once the view exists. Clicking it pops the back stack
 * and calls the listener's onStop; pressing back pops the back stack and calls onStart instead.
 * The back callback is bound to the view lifecycle and also removed in onDestroy.
 */
class RetryFragment : Fragment() {
    /**
     * Set in onCreateView; onViewCreated relies on it being set first.
     */
    lateinit var retryView: View
    var retryListener: TrailerCallback? = null

    private val backCallback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Does nothing once the fragment is no longer added.
            if (isAdded) {
                activity?.supportFragmentManager?.popBackStack()
                retryListener?.onStart()
            }
        }
    }

    private val clickListener = View.OnClickListener { view ->
        onRetryClicked(view)
    }

    private fun onRetryClicked(view: View) {
        activity?.supportFragmentManager?.popBackStack()
        retryListener?.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to the view lifecycle, so the callback goes inactive when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backCallback)
        retryView.requestFocus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_retry, container, false)
        // Throws if the layout lacks tv_retry.
        retryView = view.findViewById<View>(R.id.tv_retry)!!
        retryView.setOnClickListener(clickListener)

        return view
    }

    override fun onDestroy() {
        backCallback.remove()
        super.onDestroy()
    }

    companion object {

        private val TAG = "retry_fragment"
        fun getTag() : String{
            return TAG
        }

        fun newInstance(): RetryFragment {
            val fragment = RetryFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
