/*
 * Fetches a TrailerRequest's video resources on the IO dispatcher and publishes the result as
 * TrailerState on a shared flow. Each loadTrailer cancels pending work, waits three seconds,
 * downloads and parses the feed, then emits only if its job is still active. All loads share one
 * replaceable job, so cancelTrailerLoad or a newer request stops older work.
 */
package com.torvonex.videoplayer.tv.homev2.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.resource2.VideoResource
import app.media.info.ApiUtil
import org.json.JSONObject
import app.resource.Resource

class TrailerViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    /**
     * A replay of one lets a collector that subscribes late still receive the latest state.
     */
    private val trailerFlow: MutableSharedFlow<TrailerState> = MutableSharedFlow(1)
    private val feedTimeoutMillis = 3000L
    /**
     * Child of the ViewModel scope's job, so clearing the ViewModel cancels any pending load too.
     */
    private var trailerJob: Job = Job(viewModelScope.coroutineContext[Job])

    fun getTrailerFlow() = trailerFlow

    fun loadTrailer(request: TrailerRequest) {
        if (getOrCreateJob().isActive) {
            getOrCreateJob().cancel()
        }
        viewModelScope.launch(getOrCreateJob()) {
            // The 3000 ms wait debounces rapid requests: only the last one made within that window
            // reaches the network.
            delay(feedTimeoutMillis)
            Logger.debug("Loading Trailer ${this.hashCode()}")
            when (val resource = downloadTrailerFeed(request)) {
                is Resource.Success -> {
                    // Checked again so that a load cancelled mid-download does not emit stale
                    // results.
                    if (getOrCreateJob().isActive) {
                        Logger.debug("Trailer Loaded ${this.hashCode()}")
                        trailerFlow.emit(TrailerState.TrailerLoaded(LinkedList(resource.value)))
                    }
                }
                else -> {
                    if (getOrCreateJob().isActive) {
                        Logger.error("Error while downloading trailer")
                        trailerFlow.emit(TrailerState.TrailerLoadFailed())
                    }
                }
            }
        }
    }

    fun cancelTrailerLoad() {
        if (getOrCreateJob().isActive) {
            getOrCreateJob().cancel()
        }
    }

    // A cancelled job is replaced so that later loads can run again.
    private fun getOrCreateJob(): Job {
        if (trailerJob.isCancelled) {
            trailerJob = Job(viewModelScope.coroutineContext[Job])
        }
        return trailerJob
    }

    private suspend fun downloadTrailerFeed(request: TrailerRequest): Resource<List<VideoResource>> {
        val apiUrl = "https://api.player.example/v1/trailer/${request.type}/${request.id}"
        return withContext(Dispatchers.IO) {
            val result: MutableList<VideoResource> = ArrayList()
            try {
                val response = ApiUtil.getString(apiUrl)
                val jsonResponse = JSONObject(response)
                val resources =
                    if (!jsonResponse.isNull("resources")) jsonResponse.getJSONArray(
                        "resources"
                    ) else null
                // A missing or null resources field yields a Success with an empty list.
                resources?.let {
                    for (i in 0 until resources.length()) {
                        result.add(OnlineResource.from(resources.getJSONObject(i)) as VideoResource)
                    }
                }
                Resource.Success(result)
            } catch (e: Exception) {
                e.printStackTrace()
                Resource.Error<List<VideoResource>>(emptyList(), e)
            }
        }
    }
}
