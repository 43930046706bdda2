/*
 * Opens URLs by trying three things in order: an installed app other than a general browser that
 * handles the link, then a Custom Tabs browser, then whatever activity views the URL. bindService
 * chooses a Custom Tabs provider with getPreferredPackage and binds to it through a
 * WeakServiceConnection that is given this helper as its ServiceConnectionCallback. onConnected
 * stores the client, warms it up and runs any queued pendingActions. getSession builds one session
 * per client for openInCustomTabOrBrowser, and a tab still opens without a session while no client
 * is connected. unbindService releases the binding and resets the client, session, connection and
 * queue.
 */
package app.serviceconn

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.torvonex.videoplayer.television.R
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import android.content.pm.ResolveInfo

class CustomTabHelper(
    private val debug: Boolean,
    private val fallbackCallback: CustomTabColorSchemeParams?
) : ServiceConnectionCallback {

    /**
     * Built on demand by getSession and reset to null whenever the client is lost or unbound.
     */
    private var session: CustomTabsSession? = null
    private var client: CustomTabsClient? = null
    private var connection: CustomTabsServiceConnection? = null
    /**
     * Holds the result of the last bindCustomTabsService call; the service is only unbound while
     * this is true.
     */
    private var bound: Boolean = false
    /**
     * Actions that wait for a connected client. onConnected runs and empties them while holding a
     * lock on this list, and they are dropped when binding cannot start or unbinding succeeds.
     */
    private val pendingActions = ArrayList<Runnable>()

    /**
     * connection and bound are left unchanged, so unbindService can still release the binding
     * afterwards.
     */
    override fun onDisconnected() {
        this.client = null
        this.session = null
    }

    override fun onConnected(client: CustomTabsClient) {
        this.client = client
        // Asks the browser to preload ahead of a launch; the boolean result is ignored.
        client.warmup(0)
        // Each action runs on the thread that delivers the connection, and the list is then
        // cleared so no action runs twice.
        synchronized(this.pendingActions) {
            for (pendingAction in this.pendingActions) {
                pendingAction.run()
            }
            this.pendingActions.clear()
        }
    }

    fun bindService(context: Context) {
        if (this.client != null) {
            return
        }
        try {
            var selectedPackageName = this.getPreferredPackage(context)
            // With no Custom Tabs provider installed, queued actions could never run, so they are
            // discarded.
            if (TextUtils.isEmpty(selectedPackageName)) {
                this.pendingActions.clear()
                return
            }
            // A connection that is still bound is released before a new one replaces it, so only
            // one binding is held at a time.
            if (this.connection != null && this.bound) {
                context.unbindService(this.connection!!)
                this.bound = false
            }
            this.connection = WeakServiceConnection(this)
            this.bound =
                CustomTabsClient.bindCustomTabsService(context, selectedPackageName!!, this.connection!!)
        } catch (th: Exception) {
            this.pendingActions.clear()
            th.printStackTrace()
        }
    }

    fun openUrl(
        context: Context,
        url: String,
        extraParams: HashMap<String, Any>? = null
    ): Boolean {
        // An exception while looking for a dedicated app counts as not opened, so the Custom Tabs
        // or browser path still runs.
        var isNavigated = false
        try {
            isNavigated = tryOpenNativeApp(context, url)
        } catch (ex: Exception) {
        }
        if (!isNavigated) {
            isNavigated = openInCustomTabOrBrowser(
                context,
                url,
                extraParams
            )
        }

        // the outcome of opening is reported to the caller
        return isNavigated
    }


    /**
     * Does nothing unless a connection exists and is bound; if unbindService throws, all fields
     * keep their values.
     */
    fun unbindService(context: Context) {
        if (this.connection == null) {
            return
        }
        if (this.bound) {
            try {
                context.unbindService(this.connection!!)
                this.client = null
                this.session = null
                this.connection = null
                this.pendingActions.clear()
            } catch (th: Exception) {
                th.printStackTrace()
            }
        }
    }

    /**
     * Keeps the order of the input and any duplicate package names.
     */
    private fun packageNamesOf(resolves: MutableList<ResolveInfo>): MutableList<String> {
        var names = mutableListOf<String>()
        for (resolveInfo in resolves) {
            names.add(resolveInfo.activityInfo.packageName)
        }
        return names

    }

    /**
     * Picks among packages that handle a plain http VIEW intent and also resolve the Custom Tabs
     * service. A single such package wins outright. With several, the default browser wins if it
     * is among them, otherwise STABLE_PACKAGE if present, otherwise null. Example: providers A and
     * B with default browser B gives B; providers A and B with default C and no STABLE_PACKAGE
     * gives null.
     */
    private fun getPreferredPackage(context: Context): String? {
        var defaultResolve: ResolveInfo?
        val pm = context.packageManager
        // When no default browser is set, the resolved entry may be the system chooser, whose
        // package never appears in the provider list.
        pm.resolveActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")),
            0
        ).also { defaultResolve = it }
        var defaultBrowserName = defaultResolve?.activityInfo?.packageName

        var preferredName: String? = null
        var packageNames = packageNamesOf(
            pm.queryIntentActivities(
                Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), 0
            )
        )
        var nameList = mutableListOf<String>()
        for (packageName in packageNames) {
            var intent = Intent()
            intent.setAction(CUSTOM_TAB_SERVICE_ACTION)
            intent.setPackage(packageName)
            // A package counts as a provider only when it resolves the Custom Tabs service action.
            if (pm.resolveService(intent, 0) != null) {
                nameList.add(packageName)
            }
        }

        if (nameList.isNotEmpty()) {
            preferredName = if (nameList.size == 1) {
                nameList[0]
            } else if (!TextUtils.isEmpty(defaultBrowserName) && nameList.contains(
                    defaultBrowserName
                )
            ) {
                defaultBrowserName
            } else if (nameList.contains(STABLE_PACKAGE)) {
                STABLE_PACKAGE
            } else {
                null
            }
        }
        return preferredName
    }


    /**
     * Returns null while no client is connected and otherwise reuses one session, so navigation
     * events go to a single NavigationCallback.
     */
    private fun getSession(): CustomTabsSession? {
        if (this.client == null) {
            this.session = null
        } else if (this.session == null) {
            this.session = this.client!!.newSession(NavigationCallback())
        }
        return this.session
    }

    /**
     * General browsers are taken to be whatever handles a bare http URI, and their packages are
     * removed from the URL's handlers. Example: for a link that only browsers handle, the
     * difference is empty and false is returned, so the caller moves on to Custom Tabs.
     */
    private fun tryOpenNativeApp(context: Context, url: String): Boolean {
        val pm = context.packageManager
        val browserApps =
            pm.queryIntentActivities(
                Intent()
                    .setAction(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .setData(Uri.fromParts("http", "", null)),
                0
            )
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        val nativeApps = pm.queryIntentActivities(intent, 0)
        val nativePackageNames = packageNamesOf(nativeApps)
        nativePackageNames.removeAll(packageNamesOf(browserApps))
        if (nativePackageNames.isEmpty()) {
            return false
        }
        // Added in every case, so a Context that is not an Activity can start the app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        if (debug) {
            Log.d(TAG, "Chrome tab native app launched")
        }
        return true
    }

    private fun openInCustomTabOrBrowser(
        context: Context,
        url: String,
        extraParams: HashMap<String, Any>?
    ): Boolean {
        var isHandled = false
        // Looked up again on every call, so a provider installed or removed since binding is taken
        // into account.
        val preffPackage: String? = this.getPreferredPackage(context)
        if (preffPackage == null) {
            try {
                isHandled = this.openInExternalBrowser(context, url)
                if (debug) {
                    Log.d(TAG, "Opened in external browser")
                }
            } catch (th: Exception) {
                if (debug) {
                    Log.e(TAG, "Fail to opened in external browser", th)
                }
                isHandled = false
            }
        } else {
            try {
                // The builder accepts a null session, and the tab then opens without navigation
                // callbacks.
                var builder = CustomTabsIntent.Builder(this.getSession())
                // construct the Intent
                if (fallbackCallback != null) {
                    builder.setDefaultColorSchemeParams(fallbackCallback)
                }
                var intent = builder.build()

                if (context !is Activity) {
                    intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // add a package to the Intent explicitly so that it uses the custom tabs provider
                intent.intent.setPackage(preffPackage)
                // and finally launch the URL by the intent we've just constructed
                intent.launchUrl(context, Uri.parse(url))
                // Set only after launchUrl returns without throwing.
                isHandled = true
                if (debug) {
                    Log.d(TAG, "opened with custom tab intent")
                }
            } catch (ex: Exception) {
                if (debug) {
                    Log.e(
                        TAG,
                        "Fail to open with custom tab intent fallback to external browser"
                    )
                }
                // Any exception while building or launching the tab falls back to a plain VIEW
                // intent.
                isHandled = this.openInExternalBrowser(context, url)
            }
        }
        return isHandled
    }

    /**
     * Starts the intent only when MATCH_DEFAULT_ONLY resolves it to an exported activity. In any
     * other case it shows the browserNotFound toast and returns false.
     */
    private fun openInExternalBrowser(context: Context, url: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setData(Uri.parse(url))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        val resolveInfo = context.packageManager.resolveActivity(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        return if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.exported) {
            context.startActivity(intent)
            true
        } else {
            Toast.makeText(context, R.string.browserNotFound, Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Attached to each session that getSession creates; it only logs events, and only when debug
     * is on.
     */
    inner class NavigationCallback : CustomTabsCallback() {
        override fun onNavigationEvent(navigationEvent: Int, extras: Bundle?) {
            super.onNavigationEvent(navigationEvent, extras)
            if (debug) {
                Log.d(TAG, "Custom tab navigation event $navigationEvent")
            }
        }
    }

    companion object {
        private const val CUSTOM_TAB_SERVICE_ACTION =
            "android.support.customtabs.action.CustomTabsService"

        /**
         * Used only to break ties when several providers exist and the default browser is not one
         * of them.
         */
        private const val STABLE_PACKAGE = "com.android.chrome"

        private const val TAG = "CustomTabHelper"
    }
}
