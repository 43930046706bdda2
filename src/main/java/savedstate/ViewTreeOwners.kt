package savedstate

import android.view.View

public object ViewTreeOwners {
    /**
     * Stores the [SavedStateOwner] for this view as a view tag.
     *
     * @param owner The View tree owner
     */
    @JvmStatic
    public fun set(view: View, owner: SavedStateOwner) {
        // A later call on the same view replaces the stored owner under this key.
        view.setTag(SavedStateIds.viewTreeOwner, owner)
    }
}
