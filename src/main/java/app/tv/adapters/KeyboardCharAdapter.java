/*
 * Binds a list of strings, one per keyboard key, to rows inflated from item_keyboard_char and
 * shows each string in the tv_char text view. Tapping a row passes that row's string to the
 * listener given through setListener. The adapter keeps the caller's list reference, and
 * getItemCount reads its current size.
 */
package app.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;

import java.util.List;

public class KeyboardCharAdapter extends RecyclerView.Adapter<KeyboardCharAdapter.CharViewHolder> {

    private Context context;
    private List<String> items;
    private KeyboardCharListener listener;

    public KeyboardCharAdapter(Context context, List<String> data) {
        this.context = context;
        this.items = data;
    }

    @Override
    public void onBindViewHolder(final CharViewHolder holder, final int position) {
        holder.textView.setText(items.get(position));
        // A new click listener is set on each bind, so a recycled row always reports the string
        // for its latest position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the string when the click happens, using the position captured at bind
                // time. A listener must be set before any row is clicked.
                listener.onCharClick(items.get(position));
            }
        });
    }

    @Override
    public CharViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_keyboard_char, parent, false);
        return new CharViewHolder(view);
    }

    public void setListener(KeyboardCharListener listener) {
        this.listener = listener;
    }

    public interface KeyboardCharListener {
        void onCharClick(String character);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class CharViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public CharViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.tv_char);
            // Applies the regular font style to every key label when the holder is created, not on
            // each bind.
            textView.setTextAppearance(view.getContext(), R.style.MxFontRegular);
        }
    }
}
