/*
 * Trims a TabSource in place so that only the tab ids the home menu knows are kept. Unless AppInfo
 * says to skip filtering, every other tab is removed from the caller's collection.
 */
package app.home

import android.content.Context
import app.flow.TabSource
import app.util3.AppInfo

class ResourceFilter(context: Context) {

    fun filterResources(data: TabSource) {
        // When skipping, the data is left exactly as given.
        if (AppInfo.shouldSkipTabFilter()) return

        val iterator = data.iterator()
        while (iterator.hasNext()) {
            // Every item must be a ResourceFlow.
            val item = iterator.next()
            // Some ids are compared case-sensitively and others ignore case. For example, "search"
            // is removed but "HOME" is kept.
            if (!item.id.equals("Search") && !item.id.equals("Watchlist") &&
                !item.id.equals("home", true) && !item.id.equals("movies", true) &&
                !item.id.equals("webseries", true) && !item.id.equals("shows", true) &&
                !item.id.equals("live", true)  && !item.id.equals("news", true)  &&!item.id.equals("distro_tv", true) &&
                !item.id.equals("Login") && !item.id.equals("KidsMode") &&
                !item.id.equals("Settings") && !item.id.equals("Exit") &&
                !item.id.equals("Buy Subscription", true) &&
                !item.id.equals("Manage Subscription", true)
            ) {
                // Removing through the iterator drops the item while the walk goes on.
                iterator.remove()
            }
        }
    }
}
