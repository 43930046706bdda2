/*
 * Loads the home tab source and reports it as a flow of Resource states. getTabs registers a
 * listener on the TabSource, triggers a reload and forwards Loading while it runs. On success it
 * applies the resource filter to the tabs and sends Success; on error it sends Error; either one
 * ends the flow. The flow runs on the main dispatcher.
 */
package app.home

import android.content.Context
import app.flow.TabSource
import app.resource.Resource
import com.torvonex.videoplayer.tv.common.source.PagedDataSource
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn

class HomeRepository(
    context: Context,
    private val sourceManager: ResourceFilter,
) {
    private var tabs: TabSource = TabSource.getInstance(context)

    fun getTabSource(): TabSource {
        return tabs
    }

    fun getSourceManager(): ResourceFilter {
        return sourceManager
    }

    suspend fun getTabs(): Flow<Resource<TabSource>> {
        return channelFlow<Resource<TabSource>> {
            val listener: PagedDataSource.SourceListener =
                object : PagedDataSource.SourceListener {
                    override fun onSourceError(
                        source: PagedDataSource<*>,
                        t: Throwable,
                    ) {
                        // Error and Success both close the channel, which ends the flow after that
                        // one final value and runs the awaitClose cleanup.
                        trySend(Resource.Error<TabSource>(tabs, t))
                        close()
                    }

                    // Change events are not forwarded to collectors.
                    override fun onSourceChanged(source: PagedDataSource<*>) {
                    }

                    override fun onSourceLoading(source: PagedDataSource<*>) {
                        trySend(Resource.Loading<TabSource>(tabs))
                    }

                    override fun onSourceGot(
                        source: PagedDataSource<*>,
                        reload: Boolean,
                    ) {
                        // The filter is applied to the tabs before Success is sent.
                        sourceManager.filterResources(tabs)
                        trySend(Resource.Success<TabSource>(tabs))
                        close()
                    }
                }
            // Registering before reload keeps the first loading event from being missed.
            tabs.registerSourceListener(listener)
            tabs.reload()
            // Unregistering here covers both a normal close and a collector that cancels before
            // the source answers.
            awaitClose {
                tabs.unregisterSourceListener(listener)
            }
        }.flowOn(kotlinx.coroutines.Dispatchers.Main)
    }
}
