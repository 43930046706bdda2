/*
 * Shows five fixed country codes for debugging and stores the chosen one in shared preferences
 * under debugCountry. The constructor makes one bean per code and marks the one matching the
 * stored value, which is IND when nothing is stored. Clicking a row saves its code, moves the
 * single selection there and redraws every row. Focus changes only the label colour.
 */
package app.tv.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvonex.videoplayer.television.R;
import com.torvonex.videoplayer.tv.TVApp;
import com.torvonex.videoplayer.tv.setting.model.DebugCountryBean;

import java.util.ArrayList;
import java.util.List;

import app.util3.AppInfo;

public class DebugCountryAdapter extends RecyclerView.Adapter<DebugCountryAdapter.CountryViewHolder> {

    private Context context;
    private List<DebugCountryBean> countries;
    private SharedPreferences prefs;
    private String selectedCountry;

    /**
     * The array order is the row order; each code becomes one row.
     */
    private String[] countryCodes = new String[]{"IND", "USA", "NZL", "AUS", "CAN"};

    public DebugCountryAdapter(Context context) {

        this.context = context;

        countries = new ArrayList<>();

        prefs = AppInfo.getPreferences(TVApp.instance);

        // If the stored value is not one of the codes, no row starts ticked.
        selectedCountry = prefs.getString("debugCountry", "IND");

        for (int i = 0; i < countryCodes.length; i++) {
            if (selectedCountry.equals(countryCodes[i])) {
                countries.add(new DebugCountryBean(countryCodes[i], true));
            } else {
                countries.add(new DebugCountryBean(countryCodes[i], false));
            }
        }
    }

    private void clearSelection() {
        for (int i = 0; i < countries.size(); i++) {
            countries.get(i).hasChooes = false;
        }
    }

    @Override
    public void onBindViewHolder(final CountryViewHolder holder, final int position) {
        final DebugCountryBean bean = countries.get(position);
        if (bean.hasChooes) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.INVISIBLE);
        }
        holder.labelView.setText(bean.code);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // commit writes synchronously, so the value is stored before the list redraws.
                prefs.edit().putString("debugCountry", bean.code).commit();

                // Unticking every bean first leaves exactly one ticked row. The bean set next is
                // the one captured when this row was bound.
                clearSelection();

                bean.hasChooes = true;

                // The whole range is refreshed because the previously ticked row may be anywhere
                // in the list.
                DebugCountryAdapter.this.notifyItemRangeChanged(0, countries.size());

            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // A focused label turns white; an unfocused one uses the translucent white colour
                // resource.
                if (hasFocus) {
                    holder.labelView.setTextColor(Color.WHITE);
                } else {
                    holder.labelView.setTextColor(context.getResources().getColor(R.color.common_white_transparent_99));
                }

            }
        });
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the language item layout; the holder looks up its tick and label views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return countries.size();

    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {

        public ImageView tickView;
        public TextView labelView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            tickView = itemView.findViewById(R.id.iv_tick);
            labelView = itemView.findViewById(R.id.tv_language);
        }
    }
}
