/*
 * Builds the quality panel's rows in code as plain TextViews and, when a recycled row is given
 * back, rebinds its holder to the track at the new position instead of creating a view.
 */
package app.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import player.TrackInfo;

/**
 * Rows of the quality side panel, one per track. Each row carries a QualityViewHolder as its tag,
 * so the click listener can read the track of the row it receives. The selected track is shown
 * in bold with a highlight colour.
 */
public class QualityListAdapter extends BaseAdapter {

    private final Context context;
    private final List<TrackInfo> tracks;
    private final View.OnClickListener clickListener;

    public QualityListAdapter(Context context, List<TrackInfo> tracks, View.OnClickListener clickListener) {
        this.context = context;
        this.tracks = tracks;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty panel; getItem is only reached for positions below this
        // count.
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public TrackInfo getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QualityViewHolder holder;
        if (convertView == null) {
            TextView textView = new TextView(context);
            // 12 dp converted to pixels for this screen's density; the horizontal padding is twice
            // that.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            textView.setPadding(padding * 2, padding, padding * 2, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            textView.setFocusable(true);
            // The one shared listener is set only when a row is created; it tells rows apart
            // through the tag's trackInfo, which bind replaces on each reuse.
            textView.setOnClickListener(clickListener);
            holder = new QualityViewHolder(textView);
            textView.setTag(holder);
            convertView = textView;
        } else {
            holder = (QualityViewHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    public static class QualityViewHolder {
        public final TextView labelView;
        /**
         * Replaced on each bind, so it names the track the row currently shows.
         */
        public TrackInfo trackInfo;

        QualityViewHolder(TextView labelView) {
            this.labelView = labelView;
        }

        void bind(TrackInfo trackInfo) {
            this.trackInfo = trackInfo;
            labelView.setText(trackInfo.getLabel());
            // The selected track gets an amber text colour, the others white.
            labelView.setTextColor(trackInfo.isSelected() ? Color.parseColor("#FFC107") : Color.WHITE);
            labelView.getPaint().setFakeBoldText(trackInfo.isSelected());
        }
    }
}
