/*
 * Builds the choices for one renderer of an ExoPlayer DefaultTrackSelector in one of three modes
 * (audio, video quality or subtitle). It writes a chosen option back to the selector and saves it
 * in shared preferences. The constructor reads the renderer's mapped track groups, disabled flag
 * and selection override. rebuildOptions then groups supported tracks into MediaSource options and
 * marks the one matching the current selection. selectOption turns an option into an override or
 * none, applies it through the mode's apply method and rebuilds the list so the selection flags
 * follow. Lookup methods search the current options by title.
 */
package app.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.util3.AppInfo;
import player.labels.FormatLabels;
import player.labels.LanguageNames;
import player.labels.SharedState;

public class TrackSelectionMenu {

    public static final int MODE_AUDIO = 1;
    public static final int MODE_QUALITY = 2;
    public static final int MODE_SUBTITLE = 3;

    private DefaultTrackSelector trackSelector;
    private int rendererIndex;
    private com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackInfo;
    private TrackGroupArray trackGroups;
    private int mode;
    private boolean autoSelected;
    private DefaultTrackSelector.SelectionOverride override;
    private List<MediaSource> options;
    private WeakReference<Context> contextRef;
    private com.google.android.exoplayer2.trackselection.TrackSelection selectionSource;
    private MediaSource selectedOption;

    /**
     * Needs tracks already mapped, because the mapped track info is dereferenced at once.
     * autoSelected starts from the renderer's disabled flag and, in quality mode, keeps that
     * value, since only the subtitle path reassigns it.
     */
    public TrackSelectionMenu(Context context, int mode, DefaultTrackSelector trackSelector, int rendererIndex, com.google.android.exoplayer2.trackselection.TrackSelection selectionSource) {
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        trackInfo = trackSelector.getCurrentMappedTrackInfo();
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        this.mode = mode;
        this.autoSelected = trackSelector.getParameters().getRendererDisabled(rendererIndex);
        this.override = trackSelector.getParameters().getSelectionOverride(rendererIndex, trackGroups);
        this.selectionSource = selectionSource;
        this.rebuildOptions();
    }

    /**
     * The preference is written only when the override's group exists and the first overridden
     * track has a non-null language. Clearing the override leaves the stored audio value as it was.
     */
    private void applyAudioSelection() {
        DefaultTrackSelector.ParametersBuilder builder = this.trackSelector.getParameters().buildUpon();
        TrackGroup overrideTracks = null;
        if (override != null) {
            overrideTracks = trackGroups.get(override.groupIndex);
        }
        if (overrideTracks != null) {
            // Only the first track of the override names the language that is stored.
            Format format = overrideTracks.getFormat(override.tracks[0]);
            if (format != null && format.language != null) {
                this.persistSelection(MODE_AUDIO, format);
            }
        }
        if (override != null) {
            builder.setSelectionOverride(rendererIndex, trackGroups, override);
        } else {
            builder.clearSelectionOverride(rendererIndex, trackGroups);
        }
        this.trackSelector.setParameters(builder);
    }

    /**
     * Choosing the header option leaves no override, so the renderer is disabled. Any track
     * override enables it again and is applied.
     */
    private void applySubtitleSelection() {
        DefaultTrackSelector.ParametersBuilder builder = this.trackSelector.getParameters().buildUpon();
        // The auto flag is recomputed from the override on every apply, before it is handed to
        // setRendererDisabled.
        this.autoSelected = (override == null);
        builder.setRendererDisabled(this.rendererIndex, this.autoSelected);
        TrackGroup overrideTracks = null;
        if (override != null) {
            overrideTracks = trackGroups.get(override.groupIndex);
        }
        if (overrideTracks != null) {
            Format format = overrideTracks.getFormat(override.tracks[0]);
            if (format != null && format.language != null) {
                this.persistSelection(MODE_SUBTITLE, format);
            }
        }
        if (override != null) {
            builder.setSelectionOverride(rendererIndex, trackGroups, override);
        } else {
            builder.clearSelectionOverride(rendererIndex, trackGroups);
        }
        this.trackSelector.setParameters(builder);
    }

    /**
     * Video size constraints are cleared on every apply. The stored quality is the overridden
     * track's height, or -1 when no override is left.
     */
    private void applyQualitySelection() {
        DefaultTrackSelector.ParametersBuilder builder = this.trackSelector.getParameters().buildUpon();
        builder.clearVideoSizeConstraints();
        if (override != null) {
            // Precondition: override.groupIndex must index a group in trackGroups. The result of this
            // lookup is used without a null check.
            persistSelection(MODE_QUALITY, trackGroups.get(override.groupIndex).getFormat(override.tracks[0]));
        } else {
            persistSelection(MODE_QUALITY, null);
        }
        if (override != null) {
            builder.setSelectionOverride(this.rendererIndex, this.trackGroups, override);
        } else {
            builder.clearSelectionOverride(this.rendererIndex, this.trackGroups);
        }
        this.trackSelector.setParameters(builder);
    }

    /**
     * Audio mode shares the language grouping of subtitle mode. Quality mode puts an auto entry
     * with no track at index 0, and subtitle mode puts a header entry with no track there.
     */
    private void rebuildOptions() {
        if (this.isQualityMode()) {
            this.buildQualityOptions(selectionSource);
            this.addAutoOption();
        } else {
            this.buildSubtitleOptions();
            if (this.isSubtitleMode()) {
                this.addSubtitleHeader();
            }
        }
    }

    /**
     * Keeps tracks the renderer supports whose localized language label is not empty, and orders
     * them by language. It then splits the sorted list into runs with the same label, and each run
     * becomes one option.
     */
    private void buildSubtitleOptions() {
        List<FormatTrack> allTracks = new ArrayList<>();
        List<String> languageLabels = new ArrayList<>(1);
        for (int i = 0; i < this.trackGroups.length; i++) {
            TrackGroup group = this.trackGroups.get(i);
            for (int j = 0; j < group.length; j++) {
                // 4: the renderer handles this format
                if (this.trackInfo.getTrackSupport(this.rendererIndex, i, j) == 4) {
                    FormatTrack trackInfo = FormatTrack.create(group.getFormat(j), i, j);
                    if (!TextUtils.isEmpty(FormatLabels.localizedLanguageLabel(trackInfo.getFormat()))) {
                        // The order list gets raw language codes, while the grouping below
                        // compares localized labels.
                        languageLabels.add(trackInfo.getFormat().language);
                        allTracks.add(trackInfo);
                    }
                }
            }
        }
        Collections.sort(languageLabels);
        for (FormatTrack trackInfo : allTracks) {
            trackInfo.setLanguageOrder(languageLabels);
        }
        Collections.sort(allTracks);
        this.options = new ArrayList<>(1);
        List<FormatTrack> group = new ArrayList<>();
        for (int i = 0; i < allTracks.size(); i++) {
            FormatTrack trackInfo = allTracks.get(i);
            String language = FormatLabels.localizedLanguageLabel(trackInfo.getFormat());
            if (!TextUtils.isEmpty(language)) {
                // For example, sorted labels English, English, French give two options: one for
                // the two English tracks and one for French.
                if (group.size() > 0) {
                    FormatTrack first = group.get(0);
                    if (!TextUtils.equals(language, FormatLabels.localizedLanguageLabel(first.getFormat()))) {
                        this.addSubtitleGroup(group, this.options);
                        group.clear();
                    }
                }
                group.add(trackInfo);
            }
        }
        if (group.size() > 0) {
            this.addSubtitleGroup(group, this.options);
        }
    }

    private void addSubtitleHeader() {
        if (this.isSubtitleMode()) {
            // Selected when no language group claimed selectedOption while the list was built,
            // since both the constructor and selectOption start this mode with it null.
            boolean selected = (selectedOption == null);
            String name = this.getContext().getResources().getString(R.string.selection_subtitle);
            MediaSource option = new MediaSource(1, this, selected, null, name);
            if (selected) {
                this.selectedOption = option;
            }
            this.options.add(0, option);
        }
    }

    /**
     * A track qualifies when its group has as many tracks as the selection or the selection
     * contains its format, the renderer supports it, and its height is one of four values.
     */
    private void buildQualityOptions(com.google.android.exoplayer2.trackselection.TrackSelection selectionSource) {
        List<FormatTrack> split = new ArrayList<>();
        for (int i = 0; i < this.trackGroups.length; i++) {
            TrackGroup group = this.trackGroups.get(i);
            int length = group.length;
            int sourceTracks = selectionSource.length();
            for (int j = 0; j < length; j++) {
                Format format = group.getFormat(j);
                if (length == sourceTracks || selectionSource.indexOf(format) != -1) {
                    if (this.trackInfo.getTrackSupport(this.rendererIndex, i, j) == 4) {
                        int height = app.util3.FormatLabels.getHeight(format);
                        // For example, heights 1080, 720, 540 and 480 yield options for 1080, 720
                        // and 480 only; 540, like any other height such as 2160, gets none.
                        if (height == 1080 || height == 720 || height == 480 || height == 360) {
                            split.add(FormatTrack.create(format, i, j));
                        }
                    }
                }
            }
        }
        // The grouping below compares each track only with the first of the running group. Tracks
        // that isSameQuality treats as equal must therefore sit next to each other after this
        // sort.
        Collections.sort(split);
        this.options = new ArrayList<>(1);
        List<FormatTrack> group = new ArrayList<>();
        for (int i = 0; i < split.size(); i++) {
            FormatTrack trackInfo = split.get(i);
            if (group.size() > 0) {
                FormatTrack bestTrack = group.get(0);
                // A new option starts whenever FormatTrack.isSameQuality returns false against the first entry of
                // the running group.
                if (!FormatTrack.isSameQuality(trackInfo, bestTrack)) {
                    this.addQualityGroup(group, this.options);
                    group.clear();
                }
            }
            group.add(trackInfo);
        }
        if (group.size() > 0) {
            this.addQualityGroup(group, this.options);
        }
    }

    private void addAutoOption() {
        if (this.isQualityMode()) {
            // Auto is selected when the renderer was disabled at construction or no override
            // exists, and it goes in front of the quality options.
            boolean selected = this.autoSelected || override == null;
            String name = this.getContext().getResources().getString(R.string.selection_auto);
            MediaSource option = new MediaSource(1, this, selected, null, name);
            if (selected) {
                this.selectedOption = option;
            }
            this.options.add(0, option);
        }
    }

    private void addSubtitleGroup(List<FormatTrack> trackInfos, List<MediaSource> output) {
        // The representative is the middle entry: size 3 picks index 1, size 2 picks index 1 and
        // size 1 picks index 0. The option counts as selected only when the override names that
        // exact track, not another member of its run.
        FormatTrack trackInfo = trackInfos.get(trackInfos.size() / 2);
        boolean selected = override != null && override.groupIndex == trackInfo.getGroupIndex() && override.containsTrack(trackInfo.getTrackIndex());
        // This fallback applies only without an override and while selectionSource is an ExoTrackSelection. An
        // empty label from getSelectedFormat() never selects anything. Once selectOption has run in this mode,
        // selectionSource is null and the fallback stops.
        if ((override == null) && this.selectionSource instanceof com.google.android.exoplayer2.trackselection.ExoTrackSelection) {
            String autoLanguage = FormatLabels.localizedLanguageLabel(((com.google.android.exoplayer2.trackselection.ExoTrackSelection) this.selectionSource).getSelectedFormat());
            String language = FormatLabels.localizedLanguageLabel(trackInfo.getFormat());
            selected = !TextUtils.isEmpty(autoLanguage) && TextUtils.equals(autoLanguage, language);
        }
        String label = FormatLabels.buildLabel(trackInfo.getFormat());
        MediaSource option = new MediaSource(this, selected, trackInfo, label);
        if (selected) {
            this.selectedOption = option;
        }
        output.add(option);
    }

    private void addQualityGroup(List<FormatTrack> trackInfos, List<MediaSource> output) {
        // Uses the same middle-entry representative and exact-track selection test as
        // addSubtitleGroup.
        FormatTrack trackInfo = trackInfos.get(trackInfos.size() / 2);
        boolean selected = override != null && override.groupIndex == trackInfo.getGroupIndex() && override.containsTrack(trackInfo.getTrackIndex());
        String label = FormatLabels.buildLabel(trackInfo.getFormat());
        MediaSource option = new MediaSource(2, this, selected, trackInfo, label);
        if (selected) {
            this.selectedOption = option;
        }
        output.add(option);
    }

    private void persistSelection(int mode, Format format) {
        // Languages are stored normalized by Util.normalizeLanguageCode, and quality as a height
        // with -1 for auto. apply updates the in-memory preferences at once and writes to disk in
        // the background. A mode outside the three constants writes no key but still calls apply.
        SharedPreferences.Editor editor = AppInfo.getPreferences(TVApp.getApp()).edit();
        switch (mode) {
            case MODE_AUDIO:
                editor.putString("video_audio", format != null ? Util.normalizeLanguageCode(format.language) : null);
                break;
            case MODE_SUBTITLE:
                editor.putString("video_subtitle", format != null ? Util.normalizeLanguageCode(format.language) : null);
                break;
            case MODE_QUALITY:
                editor.putInt("video_quality", format != null ? format.height : -1);
                break;
        }
        editor.apply();
    }

    public void selectOption(MediaSource option) {
        // A null option or one without a track clears the override. That means auto in quality
        // mode and a disabled renderer in subtitle mode.
        if (option == null || option.track == null) {
            this.override = null;
        } else {
            this.override = new DefaultTrackSelector.SelectionOverride(option.track.getGroupIndex(), option.track.getTrackIndex());
        }
        if (this.isQualityMode()) {
            this.applyQualitySelection();
        } else if (isAudioMode()) {
            // Audio and subtitle modes drop selectionSource and selectedOption, so the rebuilt
            // list and isSelected follow the new override instead of the selector's earlier
            // format. Quality mode keeps both.
            this.selectionSource = null;
            this.selectedOption = null;
            this.applyAudioSelection();
        } else {
            this.selectionSource = null;
            this.selectedOption = null;
            this.applySubtitleSelection();
            SharedState.setSource(option);
        }
        // Rebuilding replaces options, so MediaSource instances from an earlier getOptions call
        // are no longer in the list.
        this.rebuildOptions();
    }

    public Context getContext() {
        // Only an Activity is cached, and only weakly. Any other context is fetched again on each
        // call, and a cleared reference triggers a fresh lookup.
        Context context = null;
        if (contextRef != null) {
            context = contextRef.get();
        }
        if (context == null) {
            context = TVApp.getCurrentContext();
            if (context instanceof Activity) {
                contextRef = new WeakReference<>(context);
            }
        }
        return context;
    }

    public List<MediaSource> getOptions() {
        return options;
    }

    public MediaSource findOptionByLanguage(String language) {
        MediaSource languageOption = null;
        MediaSource localizedOption = null;
        MediaSource userLanguageOption = null;
        MediaSource userLocalizedOption = null;
        // Four candidate titles are derived from the requested language and from the user's
        // language, which comes from the "user_locale" preference or else the device default.
        // Every option is scanned, the last match of each kind wins, and the requested language
        // beats the user's language.
        String languageLabel = LanguageNames.localeDisplayName(LanguageNames.getLocalizedName(language));
        String localizedLabel = LanguageNames.localeDisplayName(LanguageNames.localizeLabel(language));
        String userLanguage = TVApp.preferences.getString("user_locale", "");
        if (TextUtils.isEmpty(userLanguage)) {
            userLanguage = Locale.getDefault().getLanguage();
        }
        String userLanguageLabel = LanguageNames.localeDisplayName(userLanguage);
        String userLocalizedLabel = LanguageNames.localizeLabel(userLanguage);
        for (MediaSource option : this.options) {
            if (TextUtils.equals(languageLabel, option.title)) {
                languageOption = option;
            }
            if (TextUtils.equals(localizedLabel, option.title)) {
                localizedOption = option;
            }
            if (TextUtils.equals(userLanguageLabel, option.title)) {
                userLanguageOption = option;
            }
            if (TextUtils.equals(userLocalizedLabel, option.title)) {
                userLocalizedOption = option;
            }
        }
        if (languageOption != null) {
            return languageOption;
        } else if (localizedOption != null) {
            return localizedOption;
        } else if (userLanguageOption != null) {
            return userLanguageOption;
        } else if (userLocalizedOption != null) {
            return userLocalizedOption;
        }
        return null;
    }

    public String getSelectedTitle() {
        // Empty string when nothing is selected.
        return selectedOption != null ? selectedOption.title : "";
    }

    public boolean isSelected(String title) {
        // While selectionSource is an ExoTrackSelection, only the label from getSelectedFormat() counts, whatever the override.
        // Otherwise only an explicit override with a selected option can match, so auto is never
        // reported here.
        if (selectionSource instanceof com.google.android.exoplayer2.trackselection.ExoTrackSelection) {
            String selected = FormatLabels.localizedLanguageLabel(((com.google.android.exoplayer2.trackselection.ExoTrackSelection) selectionSource).getSelectedFormat());
            return TextUtils.equals(title, selected);
        }
        if (override != null && selectedOption != null) {
            return TextUtils.equals(title, selectedOption.title);
        }
        return false;
    }

    public MediaSource findOptionByName(String label) {
        // Returns the first option whose title matches, whereas findOptionByLanguage keeps the
        // last match.
        for (MediaSource option : this.options) {
            if (TextUtils.equals(label, option.title)) {
                return option;
            }
        }
        return null;
    }

    public boolean isAudioMode() {
        return this.mode == MODE_AUDIO;
    }

    public boolean isSelectionAvailable() {
        // Reads the selector's live renderer-disabled flag, not the autoSelected value cached
        // here.
        return this.trackSelector.getParameters().getRendererDisabled(this.rendererIndex);
    }

    public boolean isSubtitleMode() {
        return this.mode == MODE_SUBTITLE;
    }

    public boolean isQualityMode() {
        return this.mode == MODE_QUALITY;
    }
}
