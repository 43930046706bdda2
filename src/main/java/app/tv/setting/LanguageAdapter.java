/*
 * Lists every language from the array passed as defaultLanguage and ticks those found in the
 * selected list. A click toggles that language in the selected list, which is the caller's own
 * list object changed in place. It then saves the list, notifies the listener and applies the
 * change through LanguageUtil.
 */
package app.tv.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.setting.model.LanguageUtil;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private Context context;
    private List<String> selectedLanguages;
    private String[] languages;

    /**
     * The selected list must be modifiable, since clicks add to and remove from it. The array sets
     * both the row count and the row order.
     */
    public LanguageAdapter(Context context, List<String> languages, String[] defaultLanguage) {

        this.context = context;
        this.selectedLanguages = languages;
        this.languages = defaultLanguage;

    }

    @Override
    public void onBindViewHolder(final LanguageViewHolder holder, final int position) {
        if (selectedLanguages.contains(languages[position])) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.INVISIBLE);
        }
        holder.labelView.setText(languages[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes the language if it is selected and adds it if not. Because contains is
                // checked first, a language is never added twice.
                if (selectedLanguages.contains(languages[position])) {
                    selectedLanguages.remove(languages[position]);
                } else {
                    selectedLanguages.add(languages[position]);
                }

                // Only this row is redrawn; focus is then requested back on it so remote
                // navigation stays on the clicked item.
                notifyItemChanged(position);
                holder.itemView.requestFocus();

                LanguageUtil.saveDefaultLanguage(selectedLanguages);

                // setOnChangeListener must be called before any click, because the listener is
                // invoked without a null check.
                listener.onChanged();


               // Runs only after the list is saved and the listener notified.
               LanguageUtil.changeLanguage(true);

            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    holder.labelView.setTextColor(Color.WHITE);
                } else {
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_99));
                }
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return languages.length;

    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    private OnChangeListener listener;

    public static class LanguageViewHolder extends RecyclerView.ViewHolder {

        public ImageView tickView;
        public TextView labelView;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            tickView = itemView.findViewById(R.id.iv_tick);
            labelView = itemView.findViewById(R.id.tv_language);
        }
    }

    public interface OnChangeListener {
        void onChanged();
    }
}
