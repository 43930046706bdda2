/*
 * Builds the home screen view models so each gets the SavedStateHandle that
 * AbstractSavedStateViewModelFactory supplies for its key. create picks the constructor by the
 * requested class. For MxMainViewModel it also wires a new HomeRepository, backed by a new
 * ResourceFilter, on every call.
 */
package app.home

import android.app.Application
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.torvonex.videoplayer.tv.homev2.ui.HomeViewModelV2
import com.torvonex.videoplayer.tv.homev2.ui.MxMainViewModel
import com.torvonex.videoplayer.tv.homev2.ui.TrailerViewModel
import androidx.savedstate.SavedStateRegistryOwner

class HomeViewModelFactory(
    private val application: Application,
    owner: SavedStateRegistryOwner
) : AbstractSavedStateViewModelFactory(owner, null) {

    /**
     * Each branch builds exactly the class it matched, so the cast to T holds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        // Matching is by class equality, so a subclass or any other class reaches the else branch
        // and throws.
        return when (modelClass) {
            MxMainViewModel::class.java -> {
                MxMainViewModel(
                    application,
                    HomeRepository(application, ResourceFilter(application)),
                    handle
                ) as T
            }

            HomeViewModelV2::class.java -> {
                HomeViewModelV2(application, handle) as T
            }

            TrailerViewModel::class.java -> {
                TrailerViewModel(handle) as T
            }

            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
