/*
 * Plays a movie in PlayerActivity under Robolectric and works the player's settings panels the way
 * a remote would. It clicks secondary actions of the transport row, moves a panel's selection to a
 * matching row and clicks it, then reads the resulting ExoPlayer track selection overrides and
 * saved preferences. Decoders are registered with Robolectric's ShadowMediaCodecList before each
 * test so ExoPlayer finds renderers for the stream, and the decoder info cache is cleared around
 * each test so earlier lookups are not reused. The quality, subtitle and audio preferences are
 * removed afterwards so that picks do not carry into other tests.
 */
package app.player.settings;

import static com.torvonex.videoplayer.tv.login.LoginFlowTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.test.core.app.ActivityScenario;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.home.model.bean.next.ResourceType;
import com.torvonex.videoplayer.tv.leanbackplay.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.Predicate;

import app.model.MediaSource;
import app.model.PlayerController;
import app.model.PlayerManager;
import app.resource2.VideoResource;
import app.tracking.FromFactory;
import app.tracking.PlaybackParams;
import app.util3.AppInfo;
import player.launcher.PlayerNavHelper;
import stubs.server.BackendTest;

/**
 * In the player, the transport row's quality action lists the stream's heights and the one
 * picked becomes the video track selection; the subtitle action lists subtitle and audio languages
 * and the ones picked become the text and audio selections. The stand-in streams the movie as DASH
 * (several heights, two audio and two subtitle languages); the test device has H.264 and AAC decoders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerSettingsTest extends BackendTest {
    /**
     * Registers a decoder named after its MIME type that supports one profile and level pair; only
     * video decoders also get a color format.
     */
    private static void decoder(String mime, int profile, int level) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{profileLevel});
        if (mime.startsWith("video/")) caps.setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible});
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.decoder." + mime).setCapabilities(caps.build()).build());
    }

    @Before
    public void prepare() throws Exception {
        // A fresh PlayerManager replaces the static instance so no player state from an earlier
        // test is reused.
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", new PlayerManager(RuntimeEnvironment.getApplication()));
        MediaCodecUtil.clearDecoderInfoCache();
        decoder("video/avc", MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel52);
        decoder("audio/mp4a-latm", MediaCodecInfo.CodecProfileLevel.AACObjectLC, 0);
    }

    @After
    public void cleanUp() {
        MediaCodecUtil.clearDecoderInfoCache();
        AppInfo.getPreferences(TVApp.getApp()).edit().remove("video_quality").remove("video_subtitle").remove("video_audio").commit();
    }

    /** Clicks the transport row's secondary action at index and returns the settings panel it opens. */
    private static PlayerSettingFragment open(Fragment page, int index) throws InterruptedException {
        // The dock's first child holds the action buttons, and the index picks one of them: the
        // test uses 0 for quality and 1 for subtitles and audio.
        ViewGroup bar = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.secondary_controls_dock)).getChildAt(0);
        bar.getChildAt(index).findViewById(R.id.button).performClick();
        settle(300);
        // The panel is a child fragment of the playback page, so the page's child fragment manager
        // is the one searched.
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof PlayerSettingFragment) return (PlayerSettingFragment) f;
        }
        throw new AssertionError("no settings panel");
    }

    /** Moves the panel's selection to its first row that matches and returns the row's view. */
    private static View row(PlayerSettingFragment panel, Predicate<Object> row) throws InterruptedException {
        ObjectAdapter rows = panel.getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            if (row.test(rows.get(i))) {
                // Selecting the position first scrolls the grid to that row and binds it, so its
                // view holder can be fetched even when the row started out of view.
                panel.getVerticalGridView().setSelectedPosition(i);
                settle(100);
                return ((ItemBridgeAdapter.ViewHolder) panel.getVerticalGridView().findViewHolderForAdapterPosition(i)).getViewHolder().view;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Clicks the panel's first row that matches and lets the panel close. */
    private static void pick(PlayerSettingFragment panel, Predicate<Object> row) throws InterruptedException {
        row(panel, row).performClick();
        settle(800);
    }

    /**
     * Matches a MediaSource row by whether its menu is the subtitle one and by its title, since
     * Hindi and English appear in both the subtitle list and the audio list.
     */
    private static Predicate<Object> language(boolean subtitle, String title) {
        return o -> o instanceof MediaSource && ((MediaSource) o).menu.isSubtitleMode() == subtitle
                && title.equals(((MediaSource) o).title);
    }

    /** The language of the track the selector's override picks for the renderer of that type. */
    private static String override(PlayerController player, int type) {
        // Finds the first renderer of the given type (2 for video, 3 for text, 1 for audio as this
        // test uses them) and reads the format of the first track in its override; for video the
        // height is returned, otherwise the language.
        DefaultTrackSelector selector = (DefaultTrackSelector) player.getExoPlayer().getTrackSelector();
        MappingTrackSelector.MappedTrackInfo mapped = selector.getCurrentMappedTrackInfo();
        for (int r = 0; r < mapped.getRendererCount(); r++) {
            if (mapped.getRendererType(r) != type) continue;
            DefaultTrackSelector.SelectionOverride o = selector.getParameters().getSelectionOverride(r, mapped.getTrackGroups(r));
            // A missing override means the pick never reached the selector, and the test fails
            // here.
            assertNotNull(o);
            com.google.android.exoplayer2.Format f = mapped.getTrackGroups(r).get(o.groupIndex).getFormat(o.tracks[0]);
            return type == 2 ? String.valueOf(f.height) : f.language;
        }
        throw new AssertionError("no renderer of type " + type);
    }

    @Test
    public void qualitySubtitleAndAudioPickedBecomeTheTrackSelection() throws Exception {
        VideoResource movie = new VideoResource();
        movie.setId("m_atlas");
        movie.setType(ResourceType.FeedType.MOVIE_VIDEO);
        // Builds the playback intent for the movie id and attaches a one-card playback list to it.
        Intent intent = PlayerNavHelper.createVideoIntent(RuntimeEnvironment.getApplication(), movie, "video", true, false, false);
        FromFactory.putListInIntent(intent, new PlaybackParams(List.of(FromFactory.createCard(movie, 0))));
        try (ActivityScenario<PlayerActivity> scenario = ActivityScenario.launch(intent)) {
            Fragment[] page = new Fragment[1];
            PlayerController[] player = new PlayerController[1];
            // the content plays (a pre-roll, when the ad config came in before playback, plays first)
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                    && (player[0] == null || player[0].getVideoSelection() == null || player[0].isLoading()); ) {
                settle(200);
                scenario.onActivity(a -> page[0] = a.getSupportFragmentManager().findFragmentById(R.id.container));
                if (page[0] != null) player[0] = ReflectionHelpers.getField(page[0], "player");
            }
            assertNotNull(player[0].getVideoSelection());
            assertFalse(player[0].isLoading());

            PlayerSettingFragment quality = open(page[0], 0);
            assertTrue(quality instanceof QualityFragment);
            // Auto and one entry per height (HD, High, Medium, Low) under the header.
            assertEquals(6, quality.getAdapter().size());
            // Picks the quality row whose track has height 720; the null check skips rows that
            // carry no track.
            pick(quality, o -> o instanceof QualityFragment.QualityItem && ((QualityFragment.QualityItem) o).getTrack().track != null
                    && ((QualityFragment.QualityItem) o).getTrack().track.getFormat().height == 720);
            assertEquals("720", override(player[0], 2));
            // The picked height is also stored as the int preference video_quality.
            assertEquals(720, AppInfo.getPreferences(TVApp.getApp()).getInt("video_quality", 0));

            PlayerSettingFragment languages = open(page[0], 1);
            assertTrue(languages instanceof VideoSubtitleFragment);
            // true selects Hindi from the subtitle list, so the text renderer's override and
            // video_subtitle both become hi.
            pick(languages, language(true, "Hindi"));
            assertEquals("hi", override(player[0], 3));
            assertEquals("hi", AppInfo.getPreferences(TVApp.getApp()).getString("video_subtitle", null));

            // The panel's rows show each option's name, and the picked subtitle its check mark.
            PlayerSettingFragment again = open(page[0], 1);
            View hindi = row(again, language(true, "Hindi"));
            assertEquals("Hindi", ((TextView) hindi.findViewById(R.id.text)).getText().toString());
            assertEquals(View.VISIBLE, hindi.findViewById(R.id.checked).getVisibility());
            // false selects Hindi from the audio list in the same panel, which moves the audio
            // override to hi.
            pick(again, language(false, "Hindi"));
            assertEquals("hi", override(player[0], 1));

            // An audio pick leaves the subtitle preference as the picked subtitle.
            pick(open(page[0], 1), language(false, "English"));
            assertEquals("en", override(player[0], 1));
            assertEquals("hi", AppInfo.getPreferences(TVApp.getApp()).getString("video_subtitle", null));
        }
    }
}
