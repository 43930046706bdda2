/*
 * Lists the player's subtitle and audio tracks when the player is a PlayerController, and applies
 * a clicked track before the panel closes. buildRows fills the adapter. A click moves the
 * isSelected flag through selectSubtitle or selectAudio. onItemSelected then stores the subtitle
 * language and reports the subtitle change, naming the subtitle it replaced.
 */
package app.player.settings

import android.os.Bundle
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.DividerRow
import androidx.leanback.widget.SectionRow
import androidx.leanback.widget.HeaderItem
import app.model.MediaSource
import app.model.PlayerController
import app.util3.AppInfo
import com.torvonex.videoplayer.television.R
import com.torvonex.videoplayer.tv.TVApp
import ui.presenter.ItemNotifier

class VideoSubtitleFragment : PlayerSettingFragment() {

    /**
     * Tracks flagged selected in each group, found in buildRows and moved on each click;
     * previousSubtitle is the one that the last real change replaced.
     */
    private var selectedAudio: MediaSource? = null
    private var selectedSubtitle: MediaSource? = null
    private var previousSubtitle: MediaSource? = null

    private fun buildRows() {
        val player = playerState
        val resource = resource
        // The panel closes at once when either is missing.
        if (player == null || resource == null) {
            dismiss()
            return
        }

        val items: MutableList<Any?> = ArrayList()
        val adapter = ArrayObjectAdapter(ListRowPresenter(0))
        val rc = player as? PlayerController
        val subtitles = rc?.getTextSelection()?.getOptions()?.toList() ?: emptyList()
        if (subtitles.isNotEmpty()) {
            selectedSubtitle = subtitles.find { it.isSelected }
            items.add(SectionRow(HeaderItem(getString(R.string.play_subtitle))))
        }
        items.addAll(subtitles)
        val audios = rc?.getAudioSelection()?.getOptions()?.toList() ?: emptyList()
        // Audio appears only with two or more tracks, and the divider only when both groups
        // appear; e.g. 2 subtitles and 2 audio tracks give 7 rows, while 2 subtitles and 1 audio
        // track give 3.
        if (subtitles.isNotEmpty() && audios.size > 1) {
            items.add(DividerRow())
        }
        if (audios.size > 1) {
            selectedAudio = audios.find { it.isSelected }
            items.add(SectionRow(HeaderItem(getString(R.string.play_audio))))
            items.addAll(audios)
        }
        adapter.addAll(0, items)

        setAdapter(adapter)
    }

    private fun selectAudio(audio: MediaSource) {
        val oldAudio = selectedAudio
        // Re-clicking the current track changes no flags, but the same item is still passed to
        // ItemNotifier twice.
        if (oldAudio != audio) {
            oldAudio?.isSelected = false
            selectedAudio = audio
            audio.isSelected = true
        }
        if (null != oldAudio) {
            ItemNotifier.removeFromCollection(getAdapter() as ArrayObjectAdapter, oldAudio)
        }
        ItemNotifier.removeFromCollection(getAdapter() as ArrayObjectAdapter, audio)
    }

    private fun selectSubtitle(subtitle: MediaSource) {
        val oldSubtitle = selectedSubtitle
        if (oldSubtitle != subtitle) {
            oldSubtitle?.isSelected = false
            // Moves only on a real change, so re-clicking keeps the older previous subtitle for
            // the report.
            previousSubtitle = selectedSubtitle
            selectedSubtitle = subtitle
            subtitle.isSelected = true
        }
        if (null != oldSubtitle) {
            ItemNotifier.removeFromCollection(getAdapter() as ArrayObjectAdapter, oldSubtitle)
        }
        ItemNotifier.removeFromCollection(getAdapter() as ArrayObjectAdapter, subtitle)
    }

    private fun saveSubtitlePreference(subtitle: MediaSource?) {
        with(AppInfo.getPreferences(TVApp.getApp()).edit()) {
            // Null is stored as an empty string; otherwise trackInfo and its format must be
            // non-null so the language can be read.
            if (null == subtitle) {
                putString("video_subtitle", "").apply()
            } else {
                putString("video_subtitle", subtitle.trackInfo!!.format!!.language).apply()
            }
        }
    }

    private fun reportSubtitle(name: String?, isSelected: Boolean, previousTitle: String?) {
        val eventListener = eventListener
        val playerState = playerState
        if (eventListener != null && playerState != null) {
            eventListener.onSubtitleReport(playerState, name, isSelected, previousTitle)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Non-MediaSource items are ignored; flags move before onItemSelected, so it sees the
        // updated previousSubtitle.
        setOnHeaderClickedListener { _, item ->
            if (item is MediaSource) {
                if (item.menu.isSubtitleMode) {
                    selectSubtitle(item)
                } else if (item.menu.isAudioMode) {
                    selectAudio(item)
                }

                onItemSelected(item)
                requireView().postDelayed({ dismiss() }, 150)
            }
        }

        buildRows()
    }

    override fun onItemSelected(item: Any?) {
        // super already starts dismiss(); the saving and reporting below run while the panel
        // animates out.
        super.onItemSelected(item)

        if (item is MediaSource) {
            item.updateState()
            // Audio picks end after updateState; only subtitles are saved and reported.
            if (!item.menu.isSubtitleMode) return
            val current = item.trackInfo
            val previous = previousSubtitle
            // No trackInfo means subtitles off, saved as null and reported with isSelected false;
            // e.g. switching from A to B reports B, true, A.
            if (current == null) {
                saveSubtitlePreference(null)
                reportSubtitle(item.name, false, previous?.name)
            } else {
                saveSubtitlePreference(item)
                reportSubtitle(item.name, true, previous?.name)
            }
        }
    }

    companion object {
        val TAG = "VIDEO_SUBTITLE_DIALOG"
    }
}
