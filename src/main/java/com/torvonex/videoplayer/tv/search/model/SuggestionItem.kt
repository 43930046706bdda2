/*
 * One suggestion entry; @JvmField makes text a public Java field.
 */
package com.torvonex.videoplayer.tv.search.model

class SuggestionItem {
    @JvmField
    var text: String? = null
    var attach: String? = null
}
