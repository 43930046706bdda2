/*
 * Holds one shared map from tab id to a drawable resource for the side menu. loadIcons rebuilds
 * the map from a TabSource, and iconFor reads from it. loadIcons must therefore run first, or
 * every lookup returns null. Tabs whose id matches none of the known names get no entry, so
 * iconFor returns null for them too.
 */
package app.home

import app.flow.TabSource
import com.torvonex.videoplayer.television.R

object HomeIconMap {

    /**
     * Keys are the tab ids exactly as the TabSource gives them, and values are R.drawable ids.
     */
    private val iconMap = mutableMapOf<String, Int>()

    // Method to retrieve an icon for a given key
    fun iconFor(key: String): Int? {
        // The lookup is case-sensitive even though loadIcons matches ids ignoring case: a tab with
        // id "HOME" is stored under "HOME", so iconFor("home") then gives null.
        return iconMap[key]  // Will be the resource ID or null
    }

    /**
     * Clearing first means a tab dropped from the new source also loses its icon. A repeated id
     * just writes the same value again.
     */
    fun loadIcons(tabSource: TabSource) {
        // Clear any existing icons before adding new ones
        iconMap.clear()
        // Iterate through the list of tabs and add a corresponding icon
        for(tab in tabSource){
                // Each check stands alone, but the names differ even ignoring case, so at most one
                // matches a given tab.
                if (tab.id.equals("Login", true)
                )
                    iconMap[tab.id] = R.drawable.login_v1
                if (tab.id.equals("Buy Subscription", true)
                )
                    iconMap[tab.id] = R.drawable.ic_o

                if (tab.id.equals("Manage Subscription", true)
                )
                    iconMap[tab.id] = R.drawable.ic_icon_svod_side
                if (tab.id.equals("Search", true)
                )

                    iconMap[tab.id] = R.drawable.search_v1
                if (tab.id.equals("home", true)
                )
                    iconMap[tab.id] = R.drawable.home_icon_v1
                if (tab.id.equals("movies", true)
                )
                    iconMap[tab.id] = R.drawable.movie_v1
                if (tab.id.equals("webseries", true)
                )
                    iconMap[tab.id] = R.drawable.web_series_v1

                if (tab.id.equals("shows", true)) {
                    iconMap[tab.id] = R.drawable.ic_tv_v1
                }
                // The ids "live", "news" and "distro_tv" all map to the same live_tv_v1 drawable.
                if (tab.id.equals("live", true)) {
                    iconMap[tab.id] = R.drawable.live_tv_v1
                }
                if (tab.id.equals("news", true)) {
                    iconMap[tab.id] = R.drawable.live_tv_v1
                }
                if (tab.id.equals("distro_tv", true)) {
                    iconMap[tab.id] = R.drawable.live_tv_v1
                }
                if (tab.id.equals("Watchlist", true)
                )
                    iconMap[tab.id] = R.drawable.mylist_v1
                if (tab.id.equals("Settings", true)
                )
                    iconMap[tab.id] = R.drawable.icon_setting_v1
                if (tab.id.equals("KidsMode", true)
                )
                    iconMap[tab.id] = R.drawable.kids_v1

                if (tab.id.equals("Exit", true)
                )
                    iconMap[tab.id] = R.drawable.exit_v1

        }

    }

}
