/*
 * Holds one shown segment at a time and walks the loader's linked segments on left and right keys;
 * until bindPrograms sets a segment, moves do nothing. A move to a day that is not linked yet
 * stores its direction in pendingMove and asks the loader for it. The load callbacks then drive
 * the rest: onLoadStarted shows the spinner, and onLoadFinished or onLoadError hides it and clears
 * the pending move. Only one move can wait at a time; a later key press overwrites the earlier
 * direction.
 */
package live.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.ChannelProgramLoader;
import app.epg.DateTimeUtils;

import com.torvonex.videoplayer.tv.home.model.bean.next.livetv.TVProgram;

import tv.programs.ProgramListAdapter;

/**
 * Program guide panel of the live player: the day of the shown segment, a spinner while a day is
 * loading, and the segment's programs. Left and right move to the previous and next day; a day
 * that is not loaded yet is requested from the loader and shown once onLoadFinished reports it.
 */
public class ProgramListView extends LinearLayout {

    /**
     * Directions a move can wait on; NONE means no load is awaited.
     */
    private static final int NONE = 0;
    private static final int PREVIOUS = 1;
    private static final int NEXT = 2;

    private final TextView dayView;
    private final ProgressBar progressView;
    private final RecyclerView listView;
    /**
     * Created on the first showSegment with whatever click listener is set at that moment; a
     * listener set afterwards is not handed to it.
     */
    private ProgramListAdapter adapter;
    private View.OnClickListener itemClickListener;
    private ChannelProgramLoader.ProgramSegment segment;
    private ChannelProgramLoader loader;
    private TVProgram selectedProgram;
    /**
     * Direction of the load in flight; onLoadFinished uses it once and onLoadError drops it.
     */
    private int pendingMove = NONE;

    public ProgramListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#E0101010"));
        dayView = new TextView(context);
        dayView.setTextColor(Color.WHITE);
        dayView.setTextSize(20);
        dayView.setGravity(Gravity.CENTER);
        dayView.setPadding(0, 24, 0, 24);
        addView(dayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUpdateLiveProgListListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shows the given segment; selected (null while watching live) is marked in the list.
     */
    public void bindPrograms(ChannelProgramLoader.ProgramSegment segment, ChannelProgramLoader loader,
                             TVProgram selected) {
        // Loader and selection are kept for later moves, so every segment shown by a key press
        // marks the same selectedProgram.
        this.loader = loader;
        this.selectedProgram = selected;
        showSegment(segment);
    }

    private void showSegment(ChannelProgramLoader.ProgramSegment newSegment) {
        segment = newSegment;
        if (adapter == null) {
            adapter = new ProgramListAdapter(getContext(), null, itemClickListener);
            listView.setAdapter(adapter);
        }
        // A null segment blanks the day label and the list, and key moves are ignored until a
        // segment is bound again.
        if (segment == null) {
            dayView.setText("");
            adapter.setPrograms(null);
            return;
        }
        // A segment without a start time shows an empty day label.
        dayView.setText(segment.getStartTime() == null ? ""
                : DateTimeUtils.formatDayLabel(getContext(), segment.getStartTime().getMillis()));
        adapter.setNowPlayingProgram(segment.getCurrentProgram());
        adapter.setSelectedProgram(selectedProgram);
        adapter.setPrograms(segment.getPrograms());
    }

    public void requestListFocus() {
        // Right after setPrograms the RecyclerView may not have laid out any rows yet; in that
        // case focus goes to the list itself.
        if (listView.getChildCount() > 0) {
            listView.getChildAt(0).requestFocus();
        } else {
            listView.requestFocus();
        }
    }

    public void onLeftKey() {
        move(PREVIOUS);
    }

    public void onRightKey() {
        move(NEXT);
    }

    /**
     * Clicks the focused program row.
     */
    public void onCenterKey() {
        View focused = listView.getFocusedChild();
        if (focused != null) {
            focused.performClick();
        }
    }

    /**
     * Example: for PREVIOUS with segment.getNext() already linked, that segment is shown at once.
     * If getNext() is null but hasPrevious() is true, pendingMove becomes PREVIOUS and
     * loader.loadNext(segment) is called; the day appears only when onLoadFinished finds getNext()
     * set.
     */
    private void move(int direction) {
        if (segment == null) {
            return;
        }
        // The loader names the days the other way round: the day before is fetched by loadNext
        // (previousUrl) and linked as getNext(), the day after by loadPrevious and getPrevious().
        ChannelProgramLoader.ProgramSegment target =
                direction == PREVIOUS ? segment.getNext() : segment.getPrevious();
        if (target != null) {
            showSegment(target);
            requestListFocus();
        } else if (loader != null && (direction == PREVIOUS ? segment.hasPrevious() : segment.hasNext())) {
            pendingMove = direction;
            if (direction == PREVIOUS) {
                loader.loadNext(segment);
            } else {
                loader.loadPrevious(segment);
            }
        }
    }

    public void onLoadStarted() {
        progressView.setVisibility(VISIBLE);
    }

    public void onLoadFinished(int what) {
        progressView.setVisibility(GONE);
        // Read and cleared before acting, so a second finish report does not repeat the move.
        int move = pendingMove;
        pendingMove = NONE;
        if (move != NONE && segment != null) {
            // Follows the same reversed links as move; if the load linked no neighbour, only the
            // spinner changes.
            ChannelProgramLoader.ProgramSegment target =
                    move == PREVIOUS ? segment.getNext() : segment.getPrevious();
            if (target != null) {
                showSegment(target);
                requestListFocus();
            }
        }
    }

    public void onLoadError(int what) {
        progressView.setVisibility(GONE);
        // Forgetting the direction here keeps a later, unrelated finish from jumping days.
        pendingMove = NONE;
    }
}
