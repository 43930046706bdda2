/*
 * Wraps a StateRegistry for a SavedStateOwner and enforces the lifecycle order of its setup.
 * performAttach must run while the owner is still INITIALIZED. It registers a Recreator observer
 * and attaches the registry. performRestore attaches lazily if needed, must come before STARTED,
 * and then restores the bundle. performSave passes straight to the registry.
 */
package savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator

/**
 * Builds and manages a [StateRegistry] for a [SavedStateOwner].
 */
public class SavedStateController private constructor(private val owner: SavedStateOwner) {
    private val registry = StateRegistry()
    private var attached = false

    /**
     * Returns the [StateRegistry]. Call [SavedStateController.performRestore]
     * to attach and initialize it.
     */
    public fun getSavedStateRegistry(): StateRegistry {
        return registry
    }

    public fun performAttach() {
        val mLifecycle: Lifecycle = owner.lifecycle
        // Attaching later would miss lifecycle events that the registry and Recreator depend on.
        check(mLifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        mLifecycle.addObserver(Recreator(owner))
        registry.performAttach(mLifecycle)
        attached = true
    }

    public fun performRestore(savedState: Bundle?) {
        // Lets callers skip an explicit performAttach. This still requires the INITIALIZED state.
        if (!attached) {
            performAttach()
        }
        val currentState: Lifecycle.State = owner.lifecycle.currentState
        // Restoring is rejected once the owner has reached STARTED or later.
        check(currentState.isAtLeast(Lifecycle.State.STARTED).not()) {
            "performRestore cannot be called when owner is $currentState"
        }

        registry.performRestore(savedState)
    }

    public fun performSave(outBundle: Bundle?) {
        registry.performSave(outBundle)
    }

    companion object Factory {
        @JvmStatic
        public fun create(owner: SavedStateOwner): SavedStateController {
            return SavedStateController(owner)
        }
    }
}
