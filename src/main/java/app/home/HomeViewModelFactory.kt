package app.home

import android.app.Application
import androidx.lifecycle.a_2
import androidx.lifecycle.l0_2
import androidx.lifecycle.q0_2
import com.torvonex.videoplayer.tv.homev2.ui.HomeViewModelV2
import com.torvonex.videoplayer.tv.homev2.ui.MxMainViewModel
import com.torvonex.videoplayer.tv.homev2.ui.TrailerViewModel
import savedstate.e_2

class HomeViewModelFactory(
    private val application: Application,
    ssb: e_2
) : a_2(ssb, null) {

    @Suppress("UNCHECKED_CAST")
    override fun <T : q0_2> e(
        key: String,
        modelClass: Class<T>,
        handle: l0_2
    ): T {
        // Compares exact classes, so a subclass falls through to the exception.
        return when (modelClass) {
            // Each new MxMainViewModel gets its own HomeRepository and ResourceFilter.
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
