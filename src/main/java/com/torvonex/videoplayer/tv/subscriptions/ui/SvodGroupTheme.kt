/*
 * Holds seven packed color ints for a subscription group's screens and passes them between Android
 * components as a Parcelable. createTheme turns each ColorSource into an int with toColor. If any
 * conversion throws, it returns the shared default theme, which is built from fixed hex
 * ColorSources. equals and hashCode compare all seven ints, so themes with the same colors count
 * as interchangeable. writeToParcel and ParcelCreator depend on one shared field order.
 */
package com.torvonex.videoplayer.tv.subscriptions.ui

import android.os.Parcel
import android.os.Parcelable
import theme.ColorSource
import theme.ThemeColor

class SvodGroupTheme(
    private val darkColor: Int,
    private val lightColor: Int,
    private val selectionColor: Int,
    private val pageTopBgColor: Int,
    private val pageBottomBgColor: Int,
    private val textColorForActiveStatus: Int,
    private val textColorForExpiredStatus: Int
) :
    Parcelable {


    companion object {

        /**
         * Android looks up this static field by name when unparceling, which is why it needs
         * JvmField.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SvodGroupTheme> = ParcelCreator()

        /**
         * Built once, when the companion object is first initialized, by sending fixed hex colors
         * through createTheme.
         */
        val default:SvodGroupTheme = getDefaultTheme()

        private fun getDefaultTheme():SvodGroupTheme {
            return createTheme(
                ThemeColor("#C5A150"),
                ThemeColor("#F7D482"),
                ThemeColor("#554930"),
                ThemeColor("#D2B078"),
                ThemeColor("#312F2A"),
                ThemeColor("#ffffff"),
                ThemeColor("#2e2f35")
            )
        }

        // Falls back to the default theme when any color cannot be resolved.
        fun createTheme(
            darkColor: ColorSource,
            lightColor: ColorSource,
            selectionColor: ColorSource,
            pageTopBgColor: ColorSource,
            pageBottomBgColor: ColorSource,
            textColorForActiveStatus: ColorSource,
            textColorForExpiredStatus: ColorSource
        ):SvodGroupTheme {
            return try {
                SvodGroupTheme(
                    darkColor = darkColor.toColor(),
                    lightColor = lightColor.toColor(),
                    selectionColor = selectionColor.toColor(),
                    pageTopBgColor = pageTopBgColor.toColor(),
                    pageBottomBgColor = pageBottomBgColor.toColor(),
                    textColorForActiveStatus=textColorForActiveStatus.toColor(),
                    textColorForExpiredStatus=textColorForExpiredStatus.toColor()
                )
            } catch (e: Throwable) {
                // Any Throwable lands here, not just a color parse failure. The caller gets a
                // valid theme and cannot tell that the default was used.
                default
            }
        }

    }


    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SvodGroupTheme) return false

        val that = other as SvodGroupTheme?

        if (darkColor != that!!.darkColor) return false
        if (lightColor != that.lightColor) return false
        if (selectionColor != that.selectionColor) return false
        if (pageTopBgColor != that.pageTopBgColor) return false
        if (pageBottomBgColor != that.pageBottomBgColor) return false
        if (textColorForActiveStatus != that.textColorForActiveStatus) return false
        return if (textColorForExpiredStatus != that.textColorForExpiredStatus) false else true
    }

    /**
     * Folds the seven ints together in declaration order with multiplier 31. For example,
     * darkColor 1 and lightColor 2 give 31*1+2=33 before the next step. Int overflow wraps
     * silently, but equal themes still hash equally.
     */
    override fun hashCode(): Int {
        var result = darkColor
        result = 31 * result + lightColor
        result = 31 * result + selectionColor
        result = 31 * result + pageTopBgColor
        result = 31 * result + pageBottomBgColor
        result = 31 * result + textColorForActiveStatus
        result = 31 * result + textColorForExpiredStatus
        return result
    }

    override fun toString(): String {
        return "SvodGroupTheme(darkColor=$darkColor," +
                " lightColor=$lightColor," +
                " selectionColor=$selectionColor," +
                " pageTopBgColor=$pageTopBgColor," +
                " pageBottomBgColor=$pageBottomBgColor," +
                " textColorForActiveStatus=$textColorForActiveStatus, " +
                "textColorForExpiredStatus=$textColorForExpiredStatus" + ")"
    }

    /**
     * Writes the ints in constructor order. createFromParcel reads them back by position, so
     * adding, removing or reordering a field means changing both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(darkColor)
        parcel.writeInt(lightColor)
        parcel.writeInt(selectionColor)
        parcel.writeInt(pageTopBgColor)
        parcel.writeInt(pageBottomBgColor)
        parcel.writeInt(textColorForActiveStatus)
        parcel.writeInt(textColorForExpiredStatus)
    }

    class ParcelCreator : Parcelable.Creator<SvodGroupTheme> {
        override fun createFromParcel(`in`: Parcel): SvodGroupTheme {
            // Each readInt takes the next value in turn, and Kotlin evaluates arguments left to
            // right. That keeps this positional order matched to writeToParcel.
            return SvodGroupTheme(
                `in`.readInt(), `in`.readInt(),
                `in`.readInt(), `in`.readInt(),
                `in`.readInt(),
                `in`.readInt(),
                `in`.readInt()
            )
        }

        /**
         * Returns a nullable array of the requested size, for Android to fill when it unparcels
         * arrays of themes.
         */
        override fun newArray(size: Int): Array<SvodGroupTheme?> {
            return arrayOfNulls(size)
        }
    }
}
