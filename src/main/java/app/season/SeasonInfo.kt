package app.season

import com.torvonex.videoplayer.tv.home.model.bean.next.OnlineResource
import com.torvonex.videoplayer.tv.home.model.bean.next.SeasonResourceFlow

/**
 * Seasons and episodes of a show's season flow, for the playback screen's episode row. A flow
 * that holds season flows lists them as the seasons; a flow that holds episodes is the only season.
 */
class SeasonInfo private constructor(
    private val seasons: List<SeasonResourceFlow>,
    private val seasonFlow: SeasonResourceFlow,
) {
    fun getSeasons(): List<SeasonResourceFlow> = seasons

    fun getSeasonFlow(): SeasonResourceFlow = seasonFlow

    fun getEpisodes(): List<OnlineResource> = seasonFlow.resourceList ?: emptyList()

    companion object {
        /**
         * With preferCurrent the season marked current is shown; otherwise (or when none is
         * marked) the first one.
         */
        @JvmStatic
        fun from(flow: SeasonResourceFlow, preferCurrent: Boolean): SeasonInfo {
            val seasons = flow.resourceList.orEmpty().filterIsInstance<SeasonResourceFlow>().ifEmpty { listOf(flow) }
            val selected = seasons.firstOrNull { preferCurrent && it.isCurrentSeason } ?: seasons[0]
            return SeasonInfo(seasons, selected)
        }
    }
}
