/*
 * Shows search suggestions in a RecyclerView, binding each SuggestionItem's text field to the
 * tv_text view of an item_search_text row. Clicking a row sends that suggestion's text, not the
 * item object, to the listener registered with setListener. The suggestion list is held by
 * reference, so the item count follows its current size.
 */
package app.tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.search.model.SuggestionItem;

import java.util.List;

public class SearchSuggestionAdapter extends RecyclerView.Adapter<SearchSuggestionAdapter.SuggestionViewHolder> {

    private Context context;
    private List<SuggestionItem> suggestions;
    private SuggestionClickListener listener;

    public SearchSuggestionAdapter(Context context, List<SuggestionItem> data) {
        this.context = context;
        this.suggestions = data;
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, final int position) {
        holder.textView.setText(suggestions.get(position).text);
        // Rebinding replaces the previous click listener, so recycled rows do not report an old
        // suggestion.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is looked up at click time from the list at the bound position. The
                // listener must already be set when a row is clicked.
                listener.onSuggestionClick(suggestions.get(position).text);
            }
        });
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_text, parent, false);
        return new SuggestionViewHolder(view);
    }

    public void setListener(SuggestionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    public interface SuggestionClickListener {
        void onSuggestionClick(String suggestion);
    }

    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public SuggestionViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.tv_text);
            // The font style is set once per holder at creation, so binding only changes the text.
            textView.setTextAppearance(view.getContext(), R.style.MxFontRegular);
        }
    }
}
