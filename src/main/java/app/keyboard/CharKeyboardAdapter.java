/*
 * Binds a list of key labels to text items of a keyboard RecyclerView and reports a clicked key's
 * label to a listener. The labels "ab" and "AB" are drawn as case-toggle keys with an icon, and
 * other labels as plain text. Each holder saves its default color and padding at creation, so a
 * recycled view styled as a toggle key can be restored. setOnCharClickListener must be called
 * before any key is clicked, because the click handler uses the listener without a null check.
 */
package app.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.kids.view.EmailNumberKeyboardView;

import java.util.List;

public class CharKeyboardAdapter extends RecyclerView.Adapter<CharKeyboardAdapter.CharViewHolder> {
    private Context context;
    private List<String> chars;
    /**
     * Compared only with EmailNumberKeyboardView.TYPE_LARGE_KEYS when a holder is created, to pick
     * the text size.
     */
    private int keyboardType;

    public CharKeyboardAdapter(Context context, List<String> data, int type) {
        this.context = context;
        this.chars = data;
        this.keyboardType = type;
    }

    @Override
    public CharViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(context).inflate(
            R.layout.item_kids_keyboard_char, viewGroup, false);
        return new CharViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CharViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time indexes the list at click time, so the list
                // must be rebound after it changes.
                listener.onCharClick(chars.get(position));
            }
        });
        // The "ab" label gets the capital icon in white; "AB" gets the lowercase icon in a
        // translucent white.
        if (chars.get(position).equals("ab")) {
            setCharStyle(holder, R.drawable.icon_case_capital);
            holder.charView.setTextColor(context.getResources().getColor(R.color.white));
        } else if (chars.get(position).equals("AB")) {
            setCharStyle(holder, R.drawable.icon_case_lowercase);
            holder.charView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_99));
        } else {
            // Clears any icon, padding and color left from a toggle key this view showed before
            // recycling.
            holder.charView.setCompoundDrawables(null, null, null, null);
            holder.charView.setPadding(holder.defaultPadding[0], holder.defaultPadding[1],
                holder.defaultPadding[2], holder.defaultPadding[3]);
            holder.charView.setTextColor(holder.defaultColors);
            holder.charView.setText(chars.get(position));
        }
    }

    private void setCharStyle(CharViewHolder holder, int drawable) {
        // The toggle keys show the letter "A" beside the icon instead of their label.
        holder.charView.setText("A");
        Drawable icon = context.getDrawable(drawable);
        // setCompoundDrawables uses these bounds as given: a 30 by 30 px icon shifted 12 px to the
        // left.
        icon.setBounds(-12, 0, 18, 30);
        holder.charView.setCompoundDrawables(null, null, icon, null);
        holder.charView.setPadding(10, 0, 0, 0);
    }

    @Override
    public int getItemCount() {
        return chars.size();
    }

    public class CharViewHolder extends RecyclerView.ViewHolder {
        public TextView charView;
        /**
         * Captured before any restyling, so they hold the layout's own values.
         */
        private final ColorStateList defaultColors;
        private final int[] defaultPadding;

        public CharViewHolder(View itemView) {
            super(itemView);
            charView = itemView.findViewById(R.id.tv_char);
            defaultColors = charView.getTextColors();
            defaultPadding = new int[]{charView.getPaddingLeft(), charView.getPaddingTop(),
                charView.getPaddingRight(), charView.getPaddingBottom()};
            if (keyboardType == EmailNumberKeyboardView.TYPE_LARGE_KEYS) {
                // The dimension is read in pixels and applied in pixels, so no second scaling
                // occurs.
                charView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.common_dimens_8sp));
            } else {
                charView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.common_dimens_6sp));
            }
        }
    }

    public interface OnCharClickListener {
        void onCharClick(String value);
    }

    private OnCharClickListener listener;

    public void setOnCharClickListener(OnCharClickListener listener) {
        this.listener = listener;
    }
}
