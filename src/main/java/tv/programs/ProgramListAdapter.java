/*
 * Feeds a RecyclerView with one row per TVProgram, showing its name and either a now-playing label
 * or its start and stop times. Each row's look follows the program's state: the now-playing
 * program gets the icon and white text, other playable programs get 60% white, and the rest are
 * disabled at 20%. The holder's focus listener recolours the row as focus moves, and both binding
 * and focusing send analytics events with the row position. setSelectedProgram and
 * setNowPlayingProgram only store their program, so the change shows once rows are bound again,
 * for example after setPrograms.
 */
package tv.programs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;
import com.torvonex.videoplayer.tv.layout.TVTextView;

import app.analytics2.AnalyticsEvents;
import app.epg.DateTimeUtils;
import app.media.info.AppContextHolder;
import app.util3.ResourceTypeCodes;

import java.util.List;

public class ProgramListAdapter extends RecyclerView.Adapter<ProgramListAdapter.ProgramViewHolder> {

    private Context context;
    private List<TVProgram> programs;
    /**
     * Compared by id in isSelected; null means no selection.
     */
    private TVProgram selectedProgram;
    /**
     * Compared by id and start time in isNowPlaying; null means nothing is playing.
     */
    private TVProgram nowPlayingProgram;
    private View.OnClickListener itemClickListener;

    public ProgramListAdapter(Context context, List<TVProgram> programs, View.OnClickListener onClickListener) {
        this.context = context;
        this.programs = programs;
        this.itemClickListener = onClickListener;
        // A new day's rows take the places of the old ones, so the focused row keeps the focus.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        holder.bind(programs.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return programs == null ? 0 : programs.size();
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_player_prog_item_view, parent, false);
        return new ProgramViewHolder(view);
    }

    public void setPrograms(List<TVProgram> programs) {
        // The adapter reads the caller's list directly, so that list must not change without a
        // notify call.
        this.programs = programs;
        notifyDataSetChanged();
    }

    public void setSelectedProgram(TVProgram program) {
        selectedProgram = program;
    }

    public void setNowPlayingProgram(TVProgram program) {
        this.nowPlayingProgram = program;
    }

    public class ProgramViewHolder extends RecyclerView.ViewHolder {
        private TVTextView titleView;
        private TVTextView timeView;
        private ImageView playingIcon;

        public ProgramViewHolder(final View v) {
            super(v);
            playingIcon = v.findViewById(R.id.live_prog_playing_img);
            titleView = v.findViewById(R.id.live_text_prog_title);
            timeView = v.findViewById(R.id.live_text_prog_time);
            // The tag lets code that gets only the row view, such as the click listener passed in,
            // reach this holder.
            v.setTag(ProgramViewHolder.this);
            // While a new day's list waits for its layout, a row has no position (and no program).
            v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus always sets the highlight background; text turns white for
                        // playable programs and 60% for the rest, so a focused row is never left
                        // at 20%.
                        v.setBackgroundColor(context.getResources().getColor(R.color.player_sidebar_item_bg_color));
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (isPlayable(getProgram())) {
                            timeView.setTextColor(context.getResources().getColor(R.color.white));
                            titleView.setTextColor(context.getResources().getColor(R.color.white));
                        } else {
                            timeView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_60));
                            titleView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_60));
                        }

                        // Analytics uses the adapter position at focus time, which is the same
                        // index that bind reports.
                        int pos = getAdapterPosition();
                        if (pos >= 0 && programs != null) {
                            TVProgram program = programs.get(pos);
                            if (program != null) {
                                AnalyticsEvents.sendItemSelected(
                                        (String) AppContextHolder.getObject("tabName"),
                                        (String) AppContextHolder.getObject("tabType"),
                                        (String) AppContextHolder.getObject("tabID"),
                                        "", "liveProgramsList", "list",
                                        program.getId(), ResourceTypeCodes.getCode(program.getType()),
                                        System.currentTimeMillis(), pos, "");
                            }
                        }
                    } else {
                        v.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // Losing focus restores the three tiers that bind uses: white for now
                        // playing, 60% for playable, 20% otherwise.
                        if (isNowPlaying(getProgram())) {
                            timeView.setTextColor(context.getResources().getColor(R.color.white));
                            titleView.setTextColor(context.getResources().getColor(R.color.white));
                        } else if (isPlayable(getProgram())) {
                            timeView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_60));
                            titleView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_60));
                        } else {
                            timeView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_20));
                            titleView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_20));
                        }
                    }
                }
            });
        }

        public void bind(TVProgram program, int position) {
            // Branches are checked in order, so a now-playing program keeps the icon and white
            // text even when it is also selected or not playable.
            if (isNowPlaying(program)) {
                playingIcon.setVisibility(View.VISIBLE);
                itemView.setClickable(true);
                titleView.setEnabled(true);
                timeView.setEnabled(true);
                timeView.setTextColor(context.getResources().getColor(R.color.white));
                titleView.setTextColor(context.getResources().getColor(R.color.white));
            } else if (isSelected(program) && isPlayable(program)) {
                playingIcon.setVisibility(View.INVISIBLE);
                itemView.setClickable(true);
                titleView.setEnabled(true);
                timeView.setEnabled(true);
                timeView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_60));
                titleView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_60));
            } else {
                playingIcon.setVisibility(View.INVISIBLE);
                if (isPlayable(program)) {
                    itemView.setClickable(true);
                    titleView.setEnabled(true);
                    timeView.setEnabled(true);
                    timeView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_60));
                    titleView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_60));
                } else {
                    // Unplayable rows have both text views disabled and drawn at 20%.
                    itemView.setClickable(false);
                    titleView.setEnabled(false);
                    timeView.setEnabled(false);
                    timeView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_20));
                    titleView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_20));
                }
            }

            // A fresh listener is set on every bind; it passes the row view, not the program, so
            // the receiver reaches the holder and its program through the tag set in the
            // constructor.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onClick(v);
                }
            });
            titleView.setText(program.getName());
            // The now-playing row shows a label instead of times; other rows format their start
            // and stop millis with DateTimeUtils.formatTime, joined by " - ".
            if (isNowPlaying(program)) {
                timeView.setText(R.string.now_playing);
            } else {
                timeView.setText(new StringBuilder().append(DateTimeUtils.formatTime(program.getStartTime().getMillis()))
                        .append(" - ")
                        .append(DateTimeUtils.formatTime(program.getStopTime().getMillis())));
            }

            // Sent on every bind, so rebinding after setPrograms or scrolling reports the same
            // rows again.
            AnalyticsEvents.sendItemsViewed(
                    (String) AppContextHolder.getObject("tabName"),
                    (String) AppContextHolder.getObject("tabType"),
                    (String) AppContextHolder.getObject("tabID"),
                    "", "liveProgramsList", "list",
                    program.getId(), ResourceTypeCodes.getCode(program.getType()),
                    System.currentTimeMillis(), position, "");
        }

        public TVProgram getProgram() {
            // Valid only while the holder has an adapter position; callers check NO_POSITION
            // first, because get(-1) would throw.
            return programs.get(getAdapterPosition());
        }

        private boolean isPlayable(TVProgram program) {
            // Not started wins over everything; a running program is playable; a finished one is
            // playable only when VOD is enabled. For example, an ended program with VOD off
            // returns false.
            if (program.isNotStarted()) {
                return false;
            }
            if (program.isCurrentProgram()) {
                return true;
            }
            return program.isVodEnabled();
        }

        private boolean isSelected(TVProgram program) {
            // Matches on id only and needs selectedProgram's id to be non-null.
            return selectedProgram != null && (selectedProgram.getId().equals(program.getId()));
        }

        public boolean isNowPlaying(TVProgram program) {
            // Both id and start time must match, so another airing of the same program id at a
            // different time is not marked as playing.
            return nowPlayingProgram != null
                    && (nowPlayingProgram.getId().equals(program.getId()))
                    && (nowPlayingProgram.getStartTime().getMillis() == program.getStartTime().getMillis());
        }
    }
}
