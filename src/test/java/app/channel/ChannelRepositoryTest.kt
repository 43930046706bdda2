/*
 * Checks that ChannelRepository persists channels and per-channel video lists through an
 * Application context under Robolectric: a saved channel is found again by its id, removeVideo
 * drops every video sharing the given program id, and clearVideos empties the channel's list.
 */
package app.channel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChannelRepositoryTest {

    /**
     * Builds a video with only its video id and program id set; the test gives two of its three
     * videos program id 1, so removal by program id can be seen to hit both of them.
     */
    private fun video(id: String, programId: Long) = ChannelVideo().apply {
        setVideoId(id)
        setProgramId(programId)
    }

    @Test
    fun storedChannelsAndVideosSurviveAndRemovalDropsEveryMatchingProgram() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val channel = Channel.create("Home", "Home", "exampleplayer://home/home", 0).apply { setId(7L) }
        ChannelRepository.saveChannels(context, listOf(channel))
        ChannelRepository.saveVideos(context, 7L, listOf(video("a", 1L), video("b", 2L), video("c", 1L)))

        assertEquals(7L, ChannelRepository.findChannel(context, 7L)!!.id)
        ChannelRepository.removeVideo(context, 7L, 1L)
        assertEquals(listOf("b"), ChannelRepository.getVideos(context, 7L).map { it.videoId })

        ChannelRepository.clearVideos(context, 7L)
        assertTrue(ChannelRepository.getVideos(context, 7L).isEmpty())
    }
}
