/*
 * Robolectric tests for QualityView's quality list. After setQualities, the test expects the
 * ListView's QualityListAdapter to hold only the tracks whose mime is "video", ordered by
 * descending groupIndex. A row click should hand that row's TrackInfo to the listener given to
 * setUpdateQualityListener. A later setQualities call with an empty list must replace the earlier
 * tracks.
 */
package app.player.ui

import android.app.Application
import android.view.View
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import app.player.adapter.QualityListAdapter
import com.torvonex.videoplayer.television.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import player.TrackInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QualityViewTest {

    /**
     * The label does not affect any assertion; only the mime type and group index decide whether a
     * track is kept and where it goes.
     */
    private fun track(label: String, mime: String, group: Int) = TrackInfo().apply {
        this.label = label
        mimeType = mime
        groupIndex = group
    }

    @Test
    fun listsVideoTracksByDescendingGroupAndReportsTheClickedTrack() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        var clicked: TrackInfo? = null
        val view = QualityView(context)
        // The listener reads the track from the clicked view's tag, so the adapter's rows must
        // carry their QualityViewHolder as the tag.
        view.setUpdateQualityListener(View.OnClickListener { v ->
            clicked = (v.tag as QualityListAdapter.QualityViewHolder).trackInfo
        })
        val low = track("360p", "video", 1)
        val high = track("1080p", "video", 3)
        val audio = track("en", "audio", 5)
        // The order here is low, audio, high, with groups 1, 5 and 3. Audio has the highest group
        // but is dropped, which leaves high (3) before low (1) and a count of 2.
        view.setQualities(listOf(low, audio, high))

        val list = view.findViewById<ListView>(R.id.qulity_list)!!
        val adapter = list.adapter as QualityListAdapter
        assertEquals(2, adapter.count)
        assertSame(high, adapter.getItem(0))
        assertSame(low, adapter.getItem(1))

        // Position 1 is built without a convertView and clicked, which fires the listener with the
        // low track.
        adapter.getView(1, null, list).performClick()
        assertSame(low, clicked)
    }

    @Test
    fun emptyTracksAfterTwoLeaveTheListEmpty() {
        val view = QualityView(ApplicationProvider.getApplicationContext<Application>())
        view.setQualities(listOf(track("720p", "video", 2), track("360p", "video", 1)))
        // A second call with an empty list must clear the two tracks set just before, not keep
        // them.
        view.setQualities(emptyList())

        val list = view.findViewById<ListView>(R.id.qulity_list)!!
        assertEquals(0, (list.adapter as QualityListAdapter).count)
    }
}
