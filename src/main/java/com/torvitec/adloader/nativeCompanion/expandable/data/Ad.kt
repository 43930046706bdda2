package com.torvitec.adloader.nativeCompanion.expandable.data

import androidx.annotation.Keep

/**
 * One entry of a template's "ads" list.
 */
@Keep
class Ad
