/*
 * Shows a focus-trapping list of video tracks so one quality can be chosen, over a background
 * image that is blurred off the main thread. setQualities keeps only tracks whose mime type is
 * "video", orders them by descending group index and builds a new adapter each time. The adapter
 * receives the click listener at that moment, so setUpdateQualityListener must be called before
 * setQualities for clicks to reach it. updateSelection then clears the selected flag on all the
 * other tracks and redraws the list.
 */
package app.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torvonex.videoplayer.television.R;

import java.util.ArrayList;
import java.util.List;

import app.executor.AppExecutor;
import app.media.info.CollectionUtils;
import app.player.adapter.QualityListAdapter;
import player.TrackInfo;

public class QualityView extends FrameLayout {
    private ListView qualityList;
    private List<TrackInfo> qualities;
    private QualityListAdapter adapter;
    private View.OnClickListener updateQualityListener;
    private Context context;

    public QualityView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates the layout into this view and keeps the context for the adapters built later.
     */
    private void initView(Context context) {
        View root = View.inflate(context, R.layout.player_quality_view, this);
        this.context = context;
        View qualityView = root.findViewById(R.id.quality_view);
        qualityList = root.findViewById(R.id.qulity_list);
        qualityList.setItemsCanFocus(true);
        // Blurs the sidebar background off the main thread, then applies it
        AppExecutor.execute(new AppExecutor.LoaderCallback() {
            // Hold the blur results between doInBackground and onFinished, which run as separate
            // steps.
            RenderScript renderScript;
            Bitmap outBitmap;
            @Override
            public void doInBackground() {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.player_sidebar_bg);
                // outBitmap is the same decoded bitmap, so copyTo below writes the blurred pixels
                // back into it in place.
                outBitmap = bitmap;
                renderScript = RenderScript.create(context);
                Allocation tmpIn = Allocation.createFromBitmap(renderScript, bitmap);
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, tmpIn.getElement());
                theIntrinsic.setInput(tmpIn);
                // ScriptIntrinsicBlur accepts radii above 0 and up to 25.
                theIntrinsic.setRadius(15);
                theIntrinsic.forEach(tmpIn);
                tmpIn.copyTo(outBitmap);
            }

            @Override
            public void onFinished(Exception e) {
                // Sets the blurred image on the quality_view child, then destroys the RenderScript
                // context because it is no longer needed.
                qualityView.setBackground(new BitmapDrawable(getResources(), outBitmap));
                renderScript.destroy();
            }
        });
    }

    public void requestListFocus(){
        qualityList.requestFocus();
    }

    /**
     * Rebuilds the list from nothing on every call, discarding the previous tracks and adapter.
     */
    public void setQualities(List<TrackInfo> tracks){
        // Empty or null input clears the list and sets an adapter over the empty list.
        qualities = new ArrayList<>();
        if(CollectionUtils.isEmpty(tracks)){
            adapter = new QualityListAdapter(context, qualities, updateQualityListener);
            qualityList.setAdapter(adapter);
            return;
        }
        for(int x = 0; x < tracks.size(); x++){
            TrackInfo trackInfo = tracks.get(x);
            if(trackInfo.getMimeType().equals("video")){
                if(qualities.size() == 0){
                    qualities.add(trackInfo);
                }else {
                    // Insert after the last track with a larger group index
                    int position = 0;
                    // With group indexes [5, 3] and a new track of 4, only y = 0 matches, so
                    // position is 1 and the list becomes [5, 4, 3]. A new 3 goes in front of the
                    // existing 3.
                    for(int y = 0; y < qualities.size(); y++){
                        if(qualities.get(y).getGroupIndex() > trackInfo.getGroupIndex()){
                            position = y + 1;
                        }
                    }
                    qualities.add(position, trackInfo);
                }
            }
        }
        adapter = new QualityListAdapter(context, qualities, updateQualityListener);
        qualityList.setAdapter(adapter);
        // Items stop being focusable only when exactly one quality remains. Any other count,
        // including zero when the input held no video tracks, keeps them focusable.
        if(!CollectionUtils.isEmpty(qualities) && qualities.size() == 1){
            qualityList.setItemsCanFocus(false);
        } else {
            qualityList.setItemsCanFocus(true);
        }
    }

    /**
     * Leaves the flag of the track equal to trackInfo unchanged rather than setting it. Does
     * nothing before the first setQualities call.
     */
    public void updateSelection(TrackInfo trackInfo){
        if(adapter == null){
            return;
        }
        for(TrackInfo info: qualities){
            if(info.equals(trackInfo)){
                continue;
            }
            info.setSelected(false);
        }
        adapter.notifyDataSetChanged();
    }

    public void setUpdateQualityListener(View.OnClickListener updateQualityListener) {
        this.updateQualityListener = updateQualityListener;
    }

    /**
     * Returning the focused view keeps focus inside this view in every direction.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        return focused;
    }
}
