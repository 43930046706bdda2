/*
 * Builds the ErrorInfo values for the home UI's error screens: content not available, a generic
 * failure, no network, and the kids-mode age block. Each factory makes a fresh ErrorInfo and sets
 * its ErrorType. It reads the title, subtitle and button labels from TVApp.instance resources at
 * call time, so the app instance must exist before any call.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import com.torvonex.videoplayer.tv.homev2.ErrorView.ErrorInfo
import com.torvonex.videoplayer.tv.homev2.ErrorView.ErrorType

class ErrorViews {
    companion object {

        /**
         * Only a left button label is set here; kidsModeError is the only factory that also sets
         * rightButtonText.
         */
        fun contentNotAvailable(): ErrorInfo {
            val errorInfo = ErrorInfo()
            val res = TVApp.instance.resources
            errorInfo.apply {
                errorType = ErrorType.CONTENT_NOT_AVAILABLE
                title = res.getString(R.string.oops_title)
                subtitle = res.getString(R.string.content_not_available)
                leftButtonText = res.getString(R.string.btn_go_back)
            }
            return errorInfo
        }

        fun somethingWentWrong(): ErrorInfo {
            val errorInfo = ErrorInfo()
            val res = TVApp.instance.resources
            errorInfo.apply {
                errorType = ErrorType.SOMETHING_WENT_WRONG
                title = res.getString(R.string.oops_title)
                subtitle = res.getString(R.string.opps_error_subtitle)
                leftButtonText = res.getString(R.string.opps_left_button)
            }
            return errorInfo
        }

        /**
         * Shares its left button label with somethingWentWrong but has its own network title and
         * subtitle.
         */
        fun networkError(): ErrorInfo {
            val errorInfo = ErrorInfo()
            val res = TVApp.instance.resources
            errorInfo.apply {
                errorType = ErrorType.NETWORK
                title = res.getString(R.string.no_network_title)
                subtitle = res.getString(R.string.no_network_error_subtitle)
                leftButtonText = res.getString(R.string.opps_left_button)
            }
            return errorInfo
        }

        /**
         * Sets two button labels, giving this screen a second action; assigning errorType last
         * changes nothing, since apply only sets fields.
         */
        fun kidsModeError(): ErrorInfo {
            val errorInfo = ErrorInfo()
            val res = TVApp.instance.resources
            errorInfo.apply {
                title = res.getString(R.string.kids_mode_error_title)
                subtitle = res.getString(R.string.kids_mode_error_subtitle)
                leftButtonText = res.getString(R.string.kids_left_button)
                rightButtonText = res.getString(R.string.kids_right_button)
                errorType = ErrorType.KIDS_MODE_AGE
            }
            return errorInfo
        }
    }
}
