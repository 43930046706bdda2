package savedstate

import androidx.lifecycle.LifecycleOwner

/**
 * A [LifecycleOwner] that provides access to its [StateRegistry].
 *
 * Instances can be attached to a [View] via [ViewTreeOwners].
 */
public interface SavedStateOwner : LifecycleOwner {

    /**
     * The [StateRegistry] owned by this owner.
     */
    public val savedStateRegistryController: StateRegistry
}
