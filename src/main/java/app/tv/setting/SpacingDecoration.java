/*
 * Gives every RecyclerView item a bottom gap equal to the scaled dimens_40px dimension and no
 * offset on the other sides, which spaces the rows apart.
 */
package app.tv.setting;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.glide.ScreenScaler;
import app.media.info.AppContextHolder;

import com.torvonex.videoplayer.television.R;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        parent.getChildAdapterPosition(view);
        parent.getAdapter().getItemCount();

        // set offsets for Recyclerview items
        int right = 0;
        int top = 0;
        int bottom = 0;

        // Resolved on each call through the app context, so the gap follows ScreenScaler's scaling
        // for the current screen.
        bottom = ScreenScaler.getScaledDimension(AppContextHolder.getAppContext(), R.dimen.dimens_40px);

        outRect.set(0, top, right, bottom);
    }
}
